/*
 * Wraps an ecRenderer in a GLSurfaceView and converts touch events into renderer onTouch calls,
 * each queued to the GL thread. The first onTouch argument is 0 for down, 1 for up or outside and
 * 2 for move; the last argument is 1 only for the first finger going down.
 */
package com.lanmerix.ggphd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class ecGLSurfaceView extends GLSurfaceView {
	
	ecRenderer mRenderer;
	public ecGLSurfaceView(Context context,int w,int h,int OPTIMIZE) {
        super(context);
        mRenderer = new ecRenderer(w, h,OPTIMIZE);
        this.setRenderer(mRenderer);
    }
	
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(final MotionEvent event) {
    	// The low byte gives the action, and the shifted bits give the pointer index; for example,
    	// 0x0105 masks to 5 (ACTION_POINTER_DOWN) with index 1.
    	int event_ax=event.getAction()&MotionEvent.ACTION_MASK; 
    	int count=event.getPointerCount();
    	int event_id=event.getAction()>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                switch (event_ax)
                {
                case MotionEvent.ACTION_DOWN: {
                	// Coordinates are copied into final locals because the MotionEvent may be
                	// reused after this method returns, before the queued code runs.
                	final float point_x=event.getX(0);
                	final float point_y=event.getY(0);
    				queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            mRenderer.onTouch(0, point_x,point_y,1);
                        }
                    });
                    break;
                }
                    
                case MotionEvent.ACTION_UP: {
                	final float point_x=event.getX(0);
                	final float point_y=event.getY(0);
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                        	mRenderer.onTouch(1, point_x,point_y,0);
                        }
                    });
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                	// Each pointer produces its own type-2 call, with no pointer id, so two
                	// fingers give two move calls per event.
                	for(int i = 0; i < count; i++){
                		final float point_x=event.getX(i);
                    	final float point_y=event.getY(i);
                		queueEvent(new Runnable() {
                       	 @Override
                            public void run() {
                       		 mRenderer.onTouch(2, point_x,point_y,0);
                            }
                       });
                	}
                   
                    break;
                    
                // An outside touch is reported as an up at the pointer's position.
                case MotionEvent.ACTION_OUTSIDE: {
                	final float point_x=event.getX(event_id);
                	final float point_y=event.getY(event_id);
	            	queueEvent(new Runnable() {
	                    @Override
	                    public void run() {
	                    	mRenderer.onTouch(1, point_x,point_y,0);
	                    }
	                });
                    break;
                }
                    
                case MotionEvent.ACTION_POINTER_DOWN: {
                	final float point_x=event.getX(event_id);
                	final float point_y=event.getY(event_id);
                	queueEvent(new Runnable() {
                       @Override
                       public void run() {
                    	   mRenderer.onTouch(0, point_x,point_y,0);
                       }
                    });
                    break;
                }
                    
                case MotionEvent.ACTION_POINTER_UP: {
                	final float point_x=event.getX(event_id);
                	final float point_y=event.getY(event_id);
                	queueEvent(new Runnable() {
                       @Override
                       public void run() {
                    	   mRenderer.onTouch(1, point_x,point_y,0);
                       }
                    });
                    break;
                }
                }
                // Every touch is consumed, including actions not handled in the switch.
                return true;
    }	
}
