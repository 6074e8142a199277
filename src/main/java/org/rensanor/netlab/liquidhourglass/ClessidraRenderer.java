package org.rensanor.netlab.liquidhourglass;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ClessidraRenderer implements GLSurfaceView.Renderer 
{
	private Context _context;
	private float _percTime = 1;		//Percentuale di tempo rimanente/a cui corrisponde il liquido nella parte alta della clessidra
	private boolean _isMoving;
	
	private int sw;	//screen width
	private int sh; //screen height
	private float glw; //opengl screen width 
	private float glh; //opengl screen height
	private float x0 = 0, y0 = 0; //Parametri di traslazione della modelview matrix per centrare perfettamente la clessidra con tutte le trasformazioni
	
	private float angoloRot;
	public int screenMaxSize = 1024;  
	
	private glClessidra clessidra = new glClessidra();
	private myGLTextureShape clessidraTexture = new myGLTextureShape();

	public float getRotation() {
  		return angoloRot;
  	}
  	
	public void setRotation(float alpha) {
		angoloRot = alpha;
	}
	
	public void setColor(int color)
	{
		clessidra.setColor(color);
	}

	public float getPercTime() 
	{
		return _percTime;
	}

	/**
	 * Also the target of the "PercTime" property animation in MainActivity. Renaming this setter
	 * or its getter breaks that animation.
	 */
	public void setPercTime(float percTime) 
	{
		_percTime = percTime;
	}

	public void set_isMoving(boolean isMoving) {
		_isMoving = isMoving;
	}
	public void setContext (Context context)
	{
		_context = context;
	}
	
	
	public void initGL(GL10 gl) {
	    	
	 		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

	 		gl.glClearColor(0f,0f,0f,1f);

	 		gl.glShadeModel(GL10.GL_FLAT);
	 		gl.glDisable(GL10.GL_DEPTH_TEST);

	 		gl.glDisable(GL10.GL_ALPHA_TEST);
	 		gl.glDisable(GL10.GL_DITHER);
	 		gl.glDisable(GL10.GL_LIGHTING);
	 		gl.glDisable(GL10.GL_CULL_FACE); 

	        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	        
	        gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT); 
	        
	        gl.glEnable(GL10.GL_TEXTURE_2D);        
	 		
	        //Abilita la trasparenza 
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
 		
	 		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	        gl.glEnable(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

	        gl.glMatrixMode(GL10.GL_MODELVIEW);
	    }

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	    {
			initGL(gl);

			clessidra.init(68, 98);
			
			clessidraTexture.setOffset(-16.5f, 1.1f);
			clessidraTexture.init(gl, _context, getHourglassRes(gl), 98);
	    }

	private int getHourglassRes(GL10 gl)
	{
		int hourGlassRes = R.drawable.clessidra256;
		
		try
		{
			int[] maxs = new int[1];
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxs, 0);
			int max_screen_size = maxs[0]; 
			if (screenMaxSize < max_screen_size)
				max_screen_size = screenMaxSize;
			// Sizes the texture at 1.5 times the smaller of screen size and GL max texture size. A
			// screen of 800 with max 2048 gives 1200 and the 1024 image; a screen of 480 gives 720
			// and the 512 image. Below 256, or on an exception, the 256 image stays.
			max_screen_size = max_screen_size * 3 / 2;
			if (max_screen_size >= 1024)
				hourGlassRes = R.drawable.clessidra1024;
			else if (max_screen_size >= 512)
				hourGlassRes = R.drawable.clessidra512;
			else if (max_screen_size >= 256)
				hourGlassRes = R.drawable.clessidra256;
		}catch (Exception e) {}		
		
		return hourGlassRes;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
	        sh = height;
	        sw = width;
	 
	        float aspectratio = (float)sh/(float)sw;
	        
	        //glw oppure glh vengono utilizzate in draw per creare l'ortho matrix
	        //e garantire una visualizzazione senza deformazioni
	        glw = 70;
	        glh = glw * aspectratio;
	        
	        //Controlla che le dimensioni minime della clessidra siano rispettate
 	        //Se il telefono è orizzontale o in formato panoramico controlla sia l'altezza che la larghezza
	        if ( sw > sh || glh < 100f )
	        {
	        	glh = 100f;
	        	glw = glh / aspectratio; 
	        }
	        
	        //Traslazione da fare in onDrawFrame() per centrare la clessidra
	        x0 = 34;
	        // Half of the 68 x 98 passed to clessidra.init, so this point lands at the screen
	        // centre and the rotation pivots on it.
	        y0 = 49;
	        
	        gl.glViewport(0, 0, sw, sh);
	    }
	 
	    @Override
	    public void onDrawFrame(GL10 gl) 
	    {
	        gl.glClearColor(1f,1f,1f,1f);
	        gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);

	        // Scale, then rotate the clock using the value specified in swipe detector
	        gl.glLoadIdentity();
	        // In GL order vertices are translated, then rotated, then scaled. The rotation
	        // therefore happens in model units before the non-uniform scale and does not skew.
	        // 2/glw maps glw units onto the full -1..1 clip range.
	        gl.glScalef(2f / glw, 2f / glh, 0);
            gl.glRotatef(angoloRot, 0, 0, 1);
            
	        // Translate clock to center it
            gl.glTranslatef(-x0, -y0, 0);

	        gl.glLineWidth(5);
	        
	        // The liquid is drawn before the texture so the alpha-blended texture lies over it.
	        clessidra.setLiquido(_percTime);
	        clessidra.draw(gl, _isMoving);
	        
	        // With GL_MODULATE the texture is multiplied by the current colour. White leaves it
	        // unchanged, whatever colour the liquid drawing left set.
	        gl.glColor4f(1f, 1f, 1f, 1);
	        clessidraTexture.draw(gl);
	    }
}
