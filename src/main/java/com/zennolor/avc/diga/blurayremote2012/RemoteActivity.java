/*
 * Splash screen. It loads the main layout, has the shared CentralManager reload for this context,
 * and plays a fade-in animation on the logo. The activity is itself the animation listener. When
 * the fade-in ends, it opens the device search screen and finishes itself. The repeat and start
 * callbacks do nothing.
 */
package com.zennolor.avc.diga.blurayremote2012;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zennolor.avc.diga.blurayremote2012.core.CentralManager;

public class RemoteActivity
        extends RootActivity
        implements Animation.AnimationListener {

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        CentralManager.getInstance().reload(this);
        ImageView logoImageView = (ImageView) findViewById(R.id.splash_logo);
        Animation fadeinAnim = AnimationUtils.loadAnimation(this, R.anim.logo_fadein);
        // This registration is what drives the screen change: without it onAnimationEnd never
        // fires and the app stays on the splash logo.
        fadeinAnim.setAnimationListener(this);
        logoImageView.startAnimation(fadeinAnim);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Intent intent = new Intent(this, SearchDeviceActivity.class);
        startActivity(intent);
        // Finishing here removes the splash from the back stack, so Back from the search screen
        // does not return to it.
        finish();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }
}
