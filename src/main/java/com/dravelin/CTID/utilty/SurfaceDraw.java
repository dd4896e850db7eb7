/*
 * Draws transparent overlays on a SurfaceView placed above the rest of the window: a fixed guide
 * frame, face boxes scaled from preview coordinates, text with an optional dot, and a calibration
 * frame. Each drawing call locks the holder's canvas, wipes it with a CLEAR-mode paint, draws,
 * then posts, so each frame replaces the last rather than adding to it. Preview coordinates become
 * screen coordinates by multiplying by xRatio for both axes and adding a horizontal offset that
 * centres the scaled preview on the canvas. The guide-rectangle methods choose a frame shape from
 * the stored integer preference SETTING_KEY_PIC_SIZE. The holder object serves as the lock so
 * these calls cannot overlap.
 */
package com.dravelin.CTID.utilty;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravelin.CTID.facedetectv1small.FaceDetect;

/**
 * Overlay view; all drawing is done on demand through the public methods, not from the surface
 * callbacks, which are empty.
 */
public class SurfaceDraw extends SurfaceView implements
		SurfaceHolder.Callback {
	private final String TAG55 = "FaceLiveDetectSDK55";
	
	/**
	 * Length in canvas pixels of each corner arm drawn by drawSurfaceView; unlike the guide frame
	 * it is not multiplied by xRatio.
	 */
	private int mShortLine =  70;
	private static final String TAG = "SurfaceDraw";
	//UI控件
	protected SurfaceHolder surfacehldr_;
	 /**
	  * Raw left and scaled top of the last face box drawn by drawSurfaceView, overwritten on each
	  * loop pass.
	  */
	 private int lastleft = 0;
	 private float lasttop = 0;

	/**
	 * A TRANSPARENT pixel format plus setZOrderOnTop(true) makes the surface sit above the window
	 * and show only what is drawn on it, with cleared pixels see-through.
	 */
	public SurfaceDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        //初始化界面控件
        surfacehldr_ = getHolder( );
        surfacehldr_.addCallback( this );
        surfacehldr_.setFormat( PixelFormat.TRANSPARENT );
        setZOrderOnTop( true );
    }
	
	
	
	 @Override
	public void surfaceCreated(SurfaceHolder holder) {		
		
	}
	 @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
	}
	 @Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	
	 /**
	  * Wipes every pixel to transparent with a CLEAR-mode paint; unlike the other drawing methods
	  * it does not lock on the holder.
	  */
	 void clearDraw() {
		 Canvas canvas = surfacehldr_.lockCanvas( );
		 // lockCanvas returns null when the surface is not ready yet or has already been destroyed.
		 if (canvas != null) {
	     Paint p = new Paint( );
	     p.setXfermode(new PorterDuffXfermode(PorterDuff. Mode.CLEAR));
	     canvas.drawPaint(p);
	     p.setXfermode(new PorterDuffXfermode(PorterDuff. Mode.SRC));
	     surfacehldr_.unlockCanvasAndPost(canvas);  
		 }
     }
		
	 /**
	  * Draws a centred fixed guide frame and, when 1 to 5 faces are given, a mode bitmap and one
	  * full rectangle per face, all in canvas coordinates derived from preview coordinates.
	  */
	 public void drawRectSurfaceView(Bitmap fModeBmp ,FaceDetect.THIDFaceRect[] faceRect,int mFaceNumber,
	 		int previewWidth_ , int previewHeight_,float xRatio ) { 
	 // Locking on the holder keeps lockCanvas and unlockCanvasAndPost of one call from
	 // interleaving with another drawing call.
	 synchronized (surfacehldr_) {
         try {
        	 Canvas  canvas = surfacehldr_.lockCanvas( ); 
             if (canvas != null) {	
                 // Scaled preview size; for example a 640x480 preview with xRatio 2 gives w=1280
                 // and h=960.
                 int w= Math.round(previewWidth_ * xRatio);
                 int h= Math.round(previewHeight_ * xRatio);
                 float yRatio = xRatio;
                 // Centres the scaled preview horizontally: a 1440-wide canvas with w=1280 gives
                 // offset_x=80. There is no vertical offset here, so y values start at the canvas
                 // top.
                 int offset_x = ( canvas.getWidth() - w ) / 2;
                 canvas.drawColor(Color.TRANSPARENT); //先擦除    	                 
                 Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG); 
                 paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                 // Drawing a CLEAR-mode paint over the whole canvas sets every pixel to fully
                 // transparent, wiping the previous frame.
                 canvas.drawPaint(paint_);
                 paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                 
                 paint_.setAntiAlias(true);
                 paint_.setStyle(Paint.Style.STROKE);
                 paint_.setColor(0xff33ff33);
                 paint_.setTextSize(15);
                 paint_.setStrokeWidth(3);                                     	                 
               
             	// Half-side of the guide square, scaled with the preview. With the example above
             	// rectsize=256 and the square is (464, 224, 976, 736), centred on (w/2+offset_x,
             	// h/2).
             	int rectsize = Math.round(128 * xRatio);
                 Rect mRect1= new Rect(w/2 - rectsize + offset_x,h/2 - rectsize,w/2 + rectsize+ offset_x,h/2 + rectsize);
                 	
             	// Each corner gets two 30-pixel arms pointing along the sides toward the square's
             	// inside, so only the corners of the frame are visible.
             	canvas.drawLine(mRect1.left, mRect1.top, mRect1.left + 30, mRect1.top, paint_);    //最上边到最右边
                 canvas.drawLine(mRect1.left, mRect1.top, mRect1.left, mRect1.top + 30, paint_); //最上边到最下边                                           	                   
             	
                 canvas.drawLine(mRect1.right, mRect1.top, mRect1.right -30 , mRect1.top, paint_);
                 canvas.drawLine(mRect1.right, mRect1.top, mRect1.right  , mRect1.top + 30, paint_);
                 
                 canvas.drawLine(mRect1.right , mRect1.bottom, mRect1.right +0  ,  mRect1.bottom  - 30, paint_);	                       
                 canvas.drawLine(mRect1.right , mRect1.bottom, mRect1.right - 30  ,  mRect1.bottom  + 0 , paint_);	                     
                 		
                 canvas.drawLine(mRect1.left, mRect1.bottom, mRect1.left ,  mRect1.bottom  - 30, paint_);	                    
                 canvas.drawLine(mRect1.left, mRect1.bottom, mRect1.left + 30,   mRect1.bottom, paint_);
                 // Counts outside 1 to 5 leave only the guide frame; within that range faceRect
                 // must hold at least mFaceNumber entries.
                 if(mFaceNumber>5||mFaceNumber<=0) {             	 
                 } else{                         		
                     //绘制模式
                    if(fModeBmp!= null){	                    	                    	
                     // The bitmap is stretched into a 70x20 box at x=w-100, y=10, measured from w
                     // alone and without offset_x.
                     int x= w-100,y=10;	                     
                     canvas.drawBitmap(fModeBmp, null, new Rect(x, y,x+70, y+20), paint_); 	                     
                    }	                 	             
                 	
                   //绘制人脸框
                   for (int i = 0; i < mFaceNumber; i++ )
                   {                      	
                    int left = faceRect[i].left;
                    int top = faceRect[i].top ;
                    int right = faceRect[i].right;
                    int bottom = faceRect[i].bottom ;
                   
                    paint_.setColor(0xff00ff00);	                     		                      
                    // Each side is scaled by the shared ratio and only x is shifted by offset_x,
                    // so a face at left=100, top=50 with xRatio 2 and offset_x 80 starts at (280,
                    // 100).
                    canvas.drawRect(left * xRatio + offset_x, top * yRatio, right * xRatio + offset_x, bottom * yRatio, paint_);
                   }                               
                 }
                 
                 surfacehldr_.unlockCanvasAndPost(canvas);
             }	        
         } catch (Exception e) {
         	// Any exception is logged and swallowed, so a failed frame leaves the caller running.
         	Log.e(TAG, "Exception:"+e);
         }
     }
	 }
	 
	 /**
	  * Replaces the overlay with a filled dot and/or a line of text; cr is the dot radius and
	  * tsize the text size in pixels.
	  */
	 public void drawText(String text ,int tx,int ty,int text_color,int tsize,int cr) { 
		synchronized (surfacehldr_) {
		  try {
			 Canvas  canvas = surfacehldr_.lockCanvas( ); 	            
		     if (canvas != null) {	
		    	 // drawColor with CLEAR mode wipes the canvas to transparent in one call.
		    	 canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		    	 Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG); 
                 paint_.setAntiAlias(true);	    
        
                     if (cr > 0)
                     {
                         paint_.setColor(0xffff3333);
                         paint_.setStrokeWidth(10);
                     	// The paint style stays at the default FILL, so this is a solid dot
                     	// centred on the text baseline height and shifted right by half the text
                     	// size; for tx=100, tsize=40 the centre x is 120.
                     	canvas.drawCircle(tx+ tsize/2,ty, cr, paint_);
                     }

                     if (text != "")
                     {                        
                         paint_.setTextSize(tsize);
                     	paint_.setColor(text_color);
                     	
                     	paint_.setStyle(Paint.Style.FILL);
                     	paint_.setStrokeWidth(2);
                     	
                     	// drawText treats ty as the baseline, so the glyphs sit above ty.
                     	canvas.drawText(text, tx, ty, paint_);
                     }
		     }	        
		     surfacehldr_.unlockCanvasAndPost(canvas);
		  } catch (Exception e) {
		     Log.e(TAG, "drawText Exception:"+e);
		  }
		}
	}
	 
	 /**
	  * Draws mirrored corner brackets around each face; mwith is the width across which x is
	  * flipped.
	  */
	 public void drawSurfaceView(FaceDetect.THIDFaceRect[] faceRect,int mFaceNumber, PointF[] eyePointDist  ,
	 		int previewWidth_ , int previewHeight_,float xRatio ,
	 		String text ,int tx,int ty,int text_color,int circle_color,int tsize,int cr,int mwith) { 
	 
	 synchronized (surfacehldr_) {
         try {
        	 Canvas  canvas = surfacehldr_.lockCanvas( ); 	            
             if (canvas != null) {	
                 int w= Math.round(previewWidth_ * xRatio);
                 int h= Math.round(previewHeight_ * xRatio);
                 float yRatio = xRatio;
                 int offset_x = ( canvas.getWidth() - w ) / 2;
                 // Vertical centring offset; only the 9:16 guide-frame shape below uses it.
                 int offset_y = ( canvas.getHeight() - h ) / 2;
                   
                 canvas.drawColor(Color.TRANSPARENT); //先擦除    	                 
                 Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG); 
                 paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                 canvas.drawPaint(paint_);
                 paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                 
                 paint_.setAntiAlias(true);
                 paint_.setStyle(Paint.Style.STROKE);
                 paint_.setColor(0xff33ff33);
                 paint_.setStrokeWidth(5);                                     	                 
                 
             	int rectsize = Math.round(128 * xRatio);
            	 // The preference is read on every call; a missing key counts as 0.
            	 SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
 				int mValuePicSize = mPreferences.getInt("SETTING_KEY_PIC_SIZE",0);
                 
 				Rect mRect1= new Rect(w/2 - rectsize + offset_x,h/2 - rectsize -60,w/2 + rectsize+ offset_x,h/2 + rectsize+70);
 				// Value 0 keeps the taller frame: the square widened by 60 above and 70 below.
 				// Other values use a half-side of rectsize*1.5 with different vertical padding,
 				// and the int casts truncate.
 				if(mValuePicSize==0) {
 					 mRect1= new Rect(w/2 - rectsize + offset_x,h/2 - rectsize -60,w/2 + rectsize+ offset_x,h/2 + rectsize+70);
 				}
 				else if(h*16==w*9&&mValuePicSize==1){
 					mRect1= new Rect((int)(w/2 - rectsize *1.5 + offset_x),(int)(h/2 - rectsize *1.5-90 +offset_y),(int)(w/2 + rectsize*1.5 + offset_x),(int)(h/2 + rectsize*1.5+ 120+offset_y));
 				}				
 				else {
 					mRect1= new Rect((int)(w/2 - rectsize *1.5 + offset_x),(int)(h/2 - rectsize *1.5-60 ),(int)(w/2 + rectsize*1.5 + offset_x),(int)(h/2 + rectsize*1.5+ 90));
 				}
 			
            	int centerx =  (mRect1.left + mRect1.right)/2;
            	int centery =  (mRect1.top + mRect1.bottom)/2;
                 
                 // No upper bound on the count here, unlike drawRectSurfaceView.
                 if(mFaceNumber<1) {             	 
                 } else{   
                	 
                   //绘制镜像后的人脸框四角
                   for (int i = 0; i <mFaceNumber; i++ )
                   {                      	
                    int left = faceRect[i].left;
                    int top = faceRect[i].top ;
                    int right = faceRect[i].right;
                    int bottom = faceRect[i].bottom ;
                             
                    // The chosen frame is used here only to log its top alongside each face's
                    // scaled top.
                    Log.d(TAG55, "mRect1.top== "+mRect1.top);	 
                    Log.d(TAG55, "top * yRatio== "+top * yRatio);
                    
                    // Each x is taken as mwith minus the scaled, offset preview x, which flips the
                    // corners horizontally across a width of mwith. Example: mwith=1080, left=100,
                    // xRatio=1.5, offset_x=60 gives 1080-(150+60)=870. Arms are mShortLine pixels
                    // and are not scaled.
                    canvas.drawLine(mwith-(left * xRatio + offset_x), top * yRatio,mwith-(left * xRatio + offset_x) - mShortLine, top * yRatio, paint_);
                    canvas.drawLine(mwith-(left * xRatio + offset_x), top * yRatio,mwith-(left * xRatio + offset_x), top * yRatio + mShortLine, paint_);
                    	
                    // Because mirroring reverses x order, the flipped right edge lies left of the
                    // flipped left edge; adding mShortLine after the flip makes these arms point
                    // inward, as subtracting does at the left-edge corners.
                    canvas.drawLine(mwith-(right*xRatio + offset_x), top * yRatio,mwith- (right*xRatio + offset_x - mShortLine ), top * yRatio, paint_);
                    canvas.drawLine(mwith-(right*xRatio + offset_x), top * yRatio,mwith-(right*xRatio + offset_x)  , top * yRatio + mShortLine, paint_);
                    	
                    	// Bottom corners repeat the pattern with the vertical arms pointing up
                    	// from the scaled bottom.
                    	canvas.drawLine(mwith-(right*xRatio + offset_x), bottom * yRatio, mwith-(right*xRatio + offset_x), bottom * yRatio- mShortLine, paint_);
                    	canvas.drawLine(mwith-(right*xRatio + offset_x), bottom * yRatio, mwith-( right*xRatio + offset_x - mShortLine), bottom * yRatio, paint_);   
                    	
                    	canvas.drawLine(mwith-(left*xRatio + offset_x), bottom * yRatio,mwith- (left*xRatio + offset_x), bottom * yRatio - mShortLine, paint_);
                    	canvas.drawLine(mwith-(left*xRatio + offset_x), bottom * yRatio, mwith-(left*xRatio + offset_x + mShortLine), bottom * yRatio, paint_);    
                    // These fields keep the last face's raw left and scaled top after the loop.
                    lastleft = left;
                    lasttop = top * yRatio;
                   }          
                   
                
                 }            	
                 
                 surfacehldr_.unlockCanvasAndPost(canvas);
             }	        
         } catch (Exception e) {
         	Log.e(TAG, "Exception:"+e);
         }
     }
	 }

	 private final String TAG63 = "FaceLiveDetectSDK63";
	   float mleft ;
	    float mtop ;
	    float mright ;
	    float mbottom ;
	    boolean mbottoms =true;
	    float evTop;
	    float mevTop;
	    float mevTopfloat;
	    float mevTopfloatH;
	    int mevTopint;
	    

	    private final String TAG43 = "FaceLiveDetectSDK43";
	    /**
	     * Draws only the guide frame chosen from SETTING_KEY_PIC_SIZE, as corner arms plus partial
	     * top and bottom sides.
	     */
	    public void drawCalibrationRect(int previewWidth_ , int previewHeight_,float xRatio) { 
			synchronized (surfacehldr_) {
	          try {
	        	 Canvas  canvas = surfacehldr_.lockCanvas( ); 	            
	             if (canvas != null) {	
	                 int w= Math.round(previewWidth_ * xRatio);
	                 int h= Math.round(previewHeight_ * xRatio);
	                 float yRatio = xRatio;
	                 int offset_x = ( canvas.getWidth() - w ) / 2;
	                 int offset_y = ( canvas.getHeight() - h ) / 2;
	                   
	                 canvas.drawColor(Color.TRANSPARENT); //先擦除    	                 
	                 Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG); 
	                 paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	                 canvas.drawPaint(paint_);
	                 paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	                 
	                 paint_.setAntiAlias(true);
	                 paint_.setStyle(Paint.Style.STROKE);
	                 paint_.setColor(0xff33ff33);
	                 paint_.setStrokeWidth(5);                                     	                 
	                 
	             	int rectsize = Math.round(128 * xRatio);
	            	 SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
	 				int mValuePicSize = mPreferences.getInt("SETTING_KEY_PIC_SIZE",0);
	                 
	 				// Example for setting 0: preview 640x480, xRatio 1, canvas width 640 give
	 				// rectsize 128 and the frame (192, 4, 448, 438).
	 				Rect mRect1= new Rect(w/2 - rectsize + offset_x,h/2 - rectsize -60,w/2 + rectsize+ offset_x,h/2 + rectsize+70);
	 				if(mValuePicSize==0) {
	 					 mRect1= new Rect(w/2 - rectsize + offset_x,h/2 - rectsize -60,w/2 + rectsize+ offset_x,h/2 + rectsize+70);
	 				}
	 				else if(h*16==w*9&&mValuePicSize==1){
	 					mRect1= new Rect((int)(w/2 - rectsize *1.5 + offset_x),(int)(h/2 - rectsize *1.5-90 +offset_y),(int)(w/2 + rectsize*1.5 + offset_x),(int)(h/2 + rectsize*1.5+ 120+offset_y));
	 				}				
	 				else {
	 					mRect1= new Rect((int)(w/2 - rectsize *1.5 + offset_x),(int)(h/2 - rectsize *1.5-60 ),(int)(w/2 + rectsize*1.5 + offset_x),(int)(h/2 + rectsize*1.5+ 90));
	 				}
	 			
	                 canvas.drawLine(mRect1.left, mRect1.top, mRect1.left + 30, mRect1.top, paint_);    //最上边到最右边
	                 canvas.drawLine(mRect1.left, mRect1.top, mRect1.left, mRect1.top + 30, paint_); //最上边到最下边                                           	                   
	             	
	                 canvas.drawLine(mRect1.right, mRect1.top, mRect1.right -30 , mRect1.top, paint_);
	                 canvas.drawLine(mRect1.right, mRect1.top, mRect1.right  , mRect1.top + 30, paint_);
	                 
	                 canvas.drawLine(mRect1.right , mRect1.bottom, mRect1.right +0  ,  mRect1.bottom  - 30, paint_);	                       
	                 canvas.drawLine(mRect1.right , mRect1.bottom, mRect1.right - 30  ,  mRect1.bottom  + 0 , paint_);	                     
	                 		
	                 canvas.drawLine(mRect1.left, mRect1.bottom, mRect1.left ,  mRect1.bottom  - 30, paint_);	                    
	                 canvas.drawLine(mRect1.left, mRect1.bottom, mRect1.left + 30,   mRect1.bottom, paint_);
	                 
	                 // The top and bottom sides start 60 pixels in from each corner, leaving a
	                 // 30-pixel gap after each 30-pixel arm; frames narrower than 120 make these
	                 // lines run backward.
	                 canvas.drawLine(mRect1.left + 60, mRect1.top, mRect1.right - 60 , mRect1.top, paint_);  
	                 canvas.drawLine(mRect1.left + 60 , mRect1.bottom, mRect1.right - 60  ,  mRect1.bottom  , paint_);	                     
	                 
	                 surfacehldr_.unlockCanvasAndPost(canvas);
	             }	        
	         } catch (Exception e) {
	         	// Failures are logged under the same tag as the other drawing methods and not
	         	// rethrown.
	         	Log.e(TAG, "Exception:"+e);
	         }
	     }
		 }
	 
	 
	}
