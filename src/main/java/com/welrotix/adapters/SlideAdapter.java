/*
 * Pages banner images in a ViewPager. Each entry is a pair {image URI, link}. A new page view is
 * inflated for each position and removed again in destroyItem. The page view itself is the key
 * object, which is why isViewFromObject compares by identity. A tap parses a numeric id from the
 * link and adds MovieDetails with that id under "nid".
 */
package com.welrotix.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.welrotix.WelroTixApplication;
import com.welrotix.R;
import com.welrotix.fragments.MovieDetails;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SlideAdapter extends PagerAdapter{
    private AppCompatActivity activity;
    private ArrayList<String[]> pictures;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LayoutInflater mInflater;

    public SlideAdapter (AppCompatActivity a, ArrayList<String[]> p){
        this.activity = a;
        this.pictures = p;
        // These options use the placeholder drawable for images that have not loaded yet.
        options = WelroTixApplication.GetImageOptions(R.drawable.placeholder);
        imageLoader = ImageLoader.getInstance();
        if(!imageLoader.isInited())
            imageLoader.init(WelroTixApplication.GetImageLoaderConfiguration(this.activity));
    }

    @Override
    public int getCount() {
        return this.pictures.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so removing it undoes the
        // addView there.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        LayoutInflater mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pagerLayout = mInflater.inflate(R.layout.vp_image, container, false);
        ImageView imageView = (ImageView)pagerLayout.findViewById(R.id.image_display);
        // Element 1 of the pair is the link the click handler parses; element 0 is the image
        // loaded below.
        imageView.setTag(this.pictures.get(position)[1]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String)view.getTag();
                int nid =  checkNID(tag);
                Bundle bundle = new Bundle();
                bundle.putInt("nid",nid);
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, MovieDetails.newInstance(bundle),"DETAILS")
                        .addToBackStack("Browse Page")
                        .commit();
            }
        });
        imageLoader.displayImage(this.pictures.get(position)[0], imageView, options);
        // The page must be added to the container before it is returned, as ViewPager requires.
        container.addView(pagerLayout);
        return pagerLayout;
    }

    /**
     * Expects the text between the first "/" that follows "/movie" and the next "/" (or the end)
     * to be the numeric id. For "/movies/12345/x", end is 7 and "12345" is parsed. Non-digits
     * throw NumberFormatException.
     */
    private Integer checkNID(String url){
        // If "/movie" is absent, movieIndex is -1, so the search starts at index 0; for "ab/12",
        // end is 2 and "12" is parsed.
        int movieIndex = url.indexOf("/movie");
        int end = url.indexOf("/",movieIndex+1);
        int next = url.indexOf("/",end+1);
        return Integer.parseInt(url.substring(end+1,next==-1?url.length():next));
    }
}
