/*
 * A MediaController that applies the app's video player theme and, on request, recolours its seek
 * bar and the backgrounds of its buttons. styleMediaController walks the controller's view tree
 * from the root. Only MediaController and LinearLayout nodes are descended into, so widgets nested
 * in any other container type are left unstyled.
 */
package com.welrotix.controllers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageButton;

import com.welrotix.R;

public class WelroTixVideoController extends MediaController {

    public WelroTixVideoController(Context context) {
        // Wrapping the context applies the player theme to every view the controller inflates.
        super(new ContextThemeWrapper(context, R.style.WelrotixVideoPlayerTheme));
    }


    private void styleMediaControllerLoop(View view) {
        if(view instanceof MediaController){
            MediaController mediaController = (MediaController) view;
            for(int i=0; i< mediaController.getChildCount();i++){
                View subview = mediaController.getChildAt(i);
                styleMediaControllerLoop(subview);
            }
        } else if(view instanceof LinearLayout){
            LinearLayout linearLayout = (LinearLayout)view;
            for(int i=0; i< linearLayout.getChildCount();i++){
                View subview = linearLayout.getChildAt(i);
                styleMediaControllerLoop(subview);
            }
        }
        else if(view instanceof SeekBar){
            SeekBar seekBar = (SeekBar)view;
            // mutate() gives this seek bar its own drawable state, so the yellow tint does not
            // spread to other views that share the same drawable.
            seekBar.getProgressDrawable().mutate().setColorFilter(getResources().getColor(R.color.ff_yellow), PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().mutate().setColorFilter(getResources().getColor(R.color.ff_yellow), PorterDuff.Mode.SRC_IN);
        }
        else if(view instanceof AppCompatImageButton){
            AppCompatImageButton imageButton = (AppCompatImageButton)view;
            imageButton.setBackground(getResources().getDrawable(R.drawable.video_transport));
        }
    }

    /**
     * Has an effect only once the controller has built its child views; on an empty controller the
     * walk finds nothing to style.
     */
    public void styleMediaController(){
        styleMediaControllerLoop(this);
    }
}
