package com.welrotix;

import static com.welrotix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void startShowsOneRowPerGenre() throws Exception {
        final Home home = TestSupport.launch().get();
        LinearLayout rows = waitFor(() -> (LinearLayout) home.findViewById(R.id.movies_container));
        List<String> texts = TestSupport.texts(rows);
        assertEquals("Action -  See All", texts.get(0));
        assertTrue(texts.contains("Drama -  See All"));
        assertTrue(texts.contains("Comedy -  See All"));
        ViewGroup strip = (ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        assertEquals(6, strip.getChildCount());
    }
}
