/*
 * Builds and draws a 2D hourglass with OpenGL ES 1.x. init derives the frame and glass outline
 * from width and height into one vertex buffer, with index lists for the glass body and the
 * falling stream. setLiquido rebuilds the two liquid polygons for a time fraction. creaBuffers and
 * creaIndici write the scratch fields bufferVertici, bufferIndici and nrVertici, so each caller
 * copies them into its own fields before the next call. Call init first, then setLiquido, then
 * draw.
 */
package org.rensanor.netlab.liquidhourglass;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

class glClessidra {
	/**
	 * Scratch output of creaBuffers and creaIndici, valid only until the next such call.
	 */
	protected ShortBuffer bufferIndici;
	protected FloatBuffer bufferVertici;
	
	protected ShortBuffer bIdxClessidra;
	protected FloatBuffer bVtxClessidra;
	protected int nrVertClessidra;
	protected ShortBuffer bIdxLiquidoSup;
	protected FloatBuffer bVtxLiquidoSup;
	protected int nrVertLiquidoSup;
	protected ShortBuffer bIdxLiquidoInf;
	protected FloatBuffer bVtxLiquidoInf;
	protected int nrVertLiquidoInf;
	protected ShortBuffer bIdxVetro;
	protected int nrVertVetro;
	protected ShortBuffer bIdxGocce;
	protected int nrVertGocce;

	protected int nrVertici;
	private int color;
	private float w,h,hb,h1,h2,h3,w1,w2,x8,x9,x11,x17;
	/**
	 * Last fraction passed to setLiquido; draw uses it to skip an empty chamber.
	 */
	private float level=0.0f;

	public void setColor(int color) {
		this.color = color;
	}

	
	/**
	 * GL10 pointer calls need direct buffers in native order. Rewinding lets GL read from element
	 * 0. nrVertici becomes the index count, not the vertex count.
	 */
	private void creaBuffers(float vert[], short ind[]) {
		nrVertici = ind.length;
		// The vertex buffer.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vert.length * 32 / 8); // 4 bytes
        																  // per
        																  // float
        vbb.order(ByteOrder.nativeOrder());
        bufferVertici = vbb.asFloatBuffer();

        // The index buffer.
        ByteBuffer ibb = ByteBuffer.allocateDirect(ind.length * 16/ 8); // 2
        																// bytes
        																// per
        																// short
        ibb.order(ByteOrder.nativeOrder());
        bufferIndici = ibb.asShortBuffer();

        // Put data into buffers.
        bufferVertici.put(vert);
        bufferIndici.put(ind);

        // Rewind buffers...
        bufferVertici.position(0);
        bufferIndici.position(0);
        		
	}
	/**
	 * Replaces only the index buffer and count; bufferVertici keeps its value.
	 */
	public void creaIndici(short ind[]) {
		nrVertici = ind.length;
        // The index buffer.
        ByteBuffer ibb = ByteBuffer.allocateDirect(ind.length * 16/ 8);
        ibb.order(ByteOrder.nativeOrder());
        bufferIndici = ibb.asShortBuffer();

        // Put data into buffers.
        bufferIndici.put(ind);

        // Rewind buffers...
        bufferIndici.position(0);
        		
	}

	public void init(float width, float height) {
		w = width;
		h = height;
		
		// With h=1000 and w=400: hb=85 (frame band), h1=250 (straight wall), h3=30 (neck),
		// h2=(1000-170-30)/2=400 (bulb up to the neck), w1=300 (glass width), w2=10 (neck and
		// stream width).
		hb = h*0.085f;
		h1 = h*0.25f;
		h3 = h*0.03f;
		h2 = (h-2*hb-h3)/2;
		w1 = w*0.75f;
		w2 = w*0.025f;
		
		// In the same example, the walls are at x8=50 and x9=350, and the neck sides at x17=195
		// and x11=205.
		x8 = (w-w1)/2;
		x9 = w-x8;
		x11 = w/2+w2/2;
		x17 = w/2-w2/2;
		
		// Vertices 0-7 are the two frame bands. Vertices 8-19 run round the glass outline from
		// (x8,hb). Vertices 20-21 lie on the lower band under the neck.
		float[] vertici = {
				0,0,
				w,0,
				w,hb,
				0,hb,
				0,h-hb,
				w,h-hb,
				w,h,
				0,h,
				x8,hb,
				x9,hb,
				x9,hb+h1,
				x11,hb+h2,
				x11,hb+h2+h3,
				x9,h-hb-h1,
				x9,h-hb,
				x8,h-hb,
				x8,h-hb-h1,
				x17,hb+h2+h3,
				x17,hb+h2,
				x8,hb+h1,
				x17,hb,
				x11,hb
		};
		
		short[] indici = {
				0,1,1,2,2,3,3,0,
				4,5,5,6,6,7,7,4,
				9,10,10,11,11,12,
				12,13,13,14,
				15,16,16,17,17,18,
				18,19,19,8
		};
		creaBuffers(vertici,indici);
		nrVertClessidra = nrVertici;
		bVtxClessidra = bufferVertici;
		bIdxClessidra = bufferIndici;
		
		// As a strip this alternates right and left outline points from band to band, filling the
		// glass.
		short[] indVetro = {9,8,10,19,11,18,12,17,13,16,14,15};
		creaIndici(indVetro);
		bIdxVetro = bufferIndici;
		nrVertVetro = nrVertici;

		// Strip for the stream, a rectangle w2 wide from the lower band to the far end of the
		// neck.
		short[] indGocce = {21,20,12,17};
		creaIndici(indGocce);
		bIdxGocce = bufferIndici;
		nrVertGocce = nrVertici;
		
	}

	/**
	 * Uses sqrt up to 0.8, then a straight line from sqrt(0.8)≈0.894 to 1, so the curve stays
	 * continuous. For example, 0.25 gives 0.5 and 0.9 gives ≈0.947.
	 */
	public float timeToH(float time2) {
		float soglia=0.8f;
		float htmp = (float)Math.sqrt(soglia);
		float htmp2=0;
		if (time2 > soglia) {
			float alfa = (1-htmp)/(1-soglia);
			htmp2 = htmp+ (time2-soglia)*alfa;
		}
		else {
			htmp2 = (float)Math.sqrt(time2);
		}
		return htmp2;
	}

	/**
	 * The two fill fractions sum to 1. A chamber is rebuilt only where draw will show it.
	 */
	public void setLiquido(float time) {
		level = time;
		if (time > 0) {
			initLiquidoSup(timeToH(time));
		}
		if (time<1) {
			initLiquidoInf(1-timeToH(time));
		}
	}
	public void initLiquidoSup(float level) {

		if (level>1)
			level=1;
		if (level<0)
			level=0;
		// Height above the upper end of the neck, at most 0.7*h2=280. Above h2-h1=150 the surface
		// meets the wall at x8. Below that it slides along the slope, e.g. levh=140 gives
		// x=195-140/150*145≈59.7.
		float levh = level * h2* 0.7f;
		float x=0,y = 0;
		if (levh>(h2-h1)) {
			x = x8;
			y = h-hb-h2+levh;
		}
		else {
			x = x17-levh/(h2-h1)*(x17-x8);
			y = h-hb-h2+levh;
		}
		float[] vertici =  {
				x,y,
				x8,h-hb-h1,
				x17,hb+h2+h3,
				x11,hb+h2+h3,
				x9,h-hb-h1,
				w-x,y
		};
		// Fan around the left surface point. The shoulder points 1 and 4 are added once the
		// surface is above them.
		short[] indici1 = {0,1,2,3,4,5};
		short[] indici2 = {0,2,3,5};
		
		if (levh>(h2-h1)) {
			creaBuffers(vertici, indici1);
		}
		else {
			creaBuffers(vertici, indici2);
		}
		nrVertLiquidoSup = nrVertici;
		bIdxLiquidoSup = bufferIndici;
		bVtxLiquidoSup = bufferVertici;
	}

	public void initLiquidoInf(float level) {
		int slopeDenom = 6;
		if (level>1)
			level=1;
		if (level<0)
			level=0;
		float levh = level * h2* 0.7f;
		float x=0,y = 0;
		if (levh<h1) {
			x = x8;
		}
		else {
			x = x8+(levh-h1)/(h2-h1)*(x17-x8);
		}
		y = hb+levh;
		
		float area = levh*w1; // area fondo clessidra
		
		float x2=0,y2=0,y22=0;
		// Below w1/12=25 the liquid is a triangle of equal area on the band. For levh=12: area is
		// 3600, height sqrt(1200)≈34.6, half base 3600/34.6≈103.9, so x2≈96.1.
		if (levh<w1/(2f*slopeDenom)) {
			x2 = (float)Math.sqrt(2*area/slopeDenom);
			y2 = hb;
			y22 = hb+x2;
			x2 = x8+w1/2-area/x2;
		}
		else {
			// Otherwise the surface rises dy from each wall to a peak at w/2. For levh=100 and
			// x=50: dy=25, walls at hb+75, peak at hb+125.
			float dy = (w-2*x)/(2f*slopeDenom);
			x2 = x;
			y2 = y-dy;
			y22 = y+dy;
		}
		
		float[] vertici =  {
				x2,y2,
				x8,hb+h1,
				x8,hb,
				x9,hb,
				x9,hb+h1,
				w-x2,y2,
				w/2,y22
		};
		short[] indici1 = {0,1,2,3,4,5,6};
		short[] indici2 = {0,2,3,5,6};
		short[] indici3 = {0,5,6};

		
		// w-2*x8 equals w1, so this tests whether the wall points sit above the shoulders at
		// hb+h1.
		if ( (levh-(w-2*x8)/(2f*slopeDenom)) > h1) {
			creaBuffers(vertici, indici1);
		}
		else {
			if (levh>=w1/(2f*slopeDenom)) {
				creaBuffers(vertici, indici2);
			}
			else {
				creaBuffers(vertici, indici3);
			}
		}
		
		nrVertLiquidoInf = nrVertici;
		bIdxLiquidoInf = bufferIndici;
		bVtxLiquidoInf = bufferVertici;
	}

	/**
	 * Alpha is fixed at 1. The front face is left CW on return.
	 */
	public void draw(GL10 gl,boolean flowing) {
		gl.glColor4f(
        		Color.red(color)/255f,
        		Color.green(color)/255f,
        		Color.blue(color)/255f,
        		1f
        );
		gl.glFrontFace(GL10.GL_CCW);
		// Draw liquidi
		if (level<1) {
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bVtxLiquidoInf);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN,nrVertLiquidoInf, GL10.GL_UNSIGNED_SHORT,bIdxLiquidoInf);
		}
		if (level>0) {
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bVtxLiquidoSup);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN,nrVertLiquidoSup, GL10.GL_UNSIGNED_SHORT,bIdxLiquidoSup);
			// The stream appears only while the upper chamber holds liquid, using the outline
			// vertices.
			if (flowing) {
				gl.glFrontFace(GL10.GL_CW);
				// Draw flussi
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bVtxClessidra);
				gl.glDrawElements(GL10.GL_TRIANGLE_STRIP,nrVertGocce, GL10.GL_UNSIGNED_SHORT,bIdxGocce);
			}
		}
		
	}

	/**
	 * Does not enable the vertex array itself. The 0.3 alpha shows only with blending enabled.
	 */
	public void drawVetro(GL10 gl) {
		// Draw vetro
		gl.glColor4f(0.7f,0.7f,1f,0.3f);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bVtxClessidra);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP,nrVertVetro, GL10.GL_UNSIGNED_SHORT,bIdxVetro);
	}

}
