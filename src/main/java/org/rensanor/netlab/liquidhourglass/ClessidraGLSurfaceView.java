package org.rensanor.netlab.liquidhourglass;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

class ClessidraGLSurfaceView extends GLSurfaceView
{
    public ClessidraRenderer mRenderer;
    private MainActivity mainActivity;
    private GestureDetector gestures;

    public ClessidraGLSurfaceView(Context context) {
        super(context);

        // Only MainActivity can host this view: the context is cast to it and also serves as the
        // gesture listener.
        mainActivity = (MainActivity)context;
        mRenderer = new ClessidraRenderer();
        mRenderer.setContext(mainActivity);

        //Get max screen size
        mRenderer.screenMaxSize = getScreenMaxSize();

        // We want an 8888 pixel format
        getHolder().setFormat(PixelFormat.RGBA_8888);

        // screenMaxSize must be set before setRenderer, because onSurfaceCreated runs on the GL
        // thread and reads it to pick the texture size.
        setRenderer(mRenderer);

        gestures = new GestureDetector(mainActivity, mainActivity);
    }

    
    private int getScreenMaxSize()
    {
    	int ScreenMaxSize = 1024;  
    	try
    	{
            WindowManager wm = (WindowManager)mainActivity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay(); 
            // If the display can't be read, the size stays at 1024.
            ScreenMaxSize = Math.max(display.getWidth(), display.getHeight());
    	}catch (Exception e) {}
    	return ScreenMaxSize;
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) 
	{  
    	// This runs before the gesture detector, so the rotation is already 0 when a real fling
    	// follows and the hourglass can't invert twice. Null events are fine because onFling reads
    	// only the velocities, and zero never passes its threshold.
    	if (event.getAction() == MotionEvent.ACTION_UP)
    	{	//Per azzerare la rotazione nei casi NON gestiti da onSingleTapUp
    		//Capita soprattutto quando la rotazione è ANCORA minima e si lascia il dito
    		mainActivity.onFling(null, null, 0, 0);
    	}
    	return gestures.onTouchEvent(event);
	}
}
