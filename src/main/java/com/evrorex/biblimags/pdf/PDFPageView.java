/*
 * Builds the bitmaps a reader page view shows for a PDF, as one page or as a two-page spread,
 * either from cached page images or by asking the hosting PDFActivity to render a region.
 * loadSpreadFromCache and loadPageFromCache read image files named by page index under the given
 * folder, skip an optional three-space prefix, choose a subsample size from a bounds-only decode,
 * then decode and scale; mergeBitmaps joins the two spread halves. renderPage and
 * renderSpreadPatch call the activity's renderBitmap for the visible slice instead, splitting it
 * between the left and right pages when it crosses the middle. The loaders hand their result to
 * the BitmapLoadedCallback, and pass null when a cached file is missing, memory runs out, or
 * nothing is drawn for that region. findLinkAt maps a touch to a link on the page under it, and
 * updateProgress drives the left and right progress widgets; both read viewMode and autoAdvance
 * from the activity.
 */
package com.evrorex.biblimags.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrorex.biblimags.R;
import com.evrorex.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;

/**
 * The context passed in must be a PDFActivity, because rendering, page-count checks and mode
 * lookups below all cast it to that type.
 */
public class PDFPageView extends PageView {
	/**
	 * Only findLinkAt uses this, to fetch the link list of a page.
	 */
	private PdfiumCore pdfCore;
	/**
	 * Kept so the methods can reach the activity's renderBitmap, pageCount, screenWidth, viewMode
	 * and autoAdvance, and its string resources.
	 */
	private Context context;
	/**
	 * Progress bars for the left and right halves, fetched from the PageView getters in the
	 * constructor and shown or advanced by updateProgress.
	 */
	private ProgressBar leftProgressBar, rightProgressBar;
	/**
	 * Labels paired with the two progress bars, also set only by updateProgress.
	 */
	private TextView txtProgressLeft, txtProgressRight;
	/**
	 * A qualityFlag of "1" makes the cache loaders decode in RGB_565 with subsampling. A
	 * layoutOrder of "0" pairs a page with the next one, and any other value pairs it with the
	 * previous one.
	 */
	private String qualityFlag, layoutOrder;
	/**
	 * Added to half the activity's page count to recognise the last spread, which shows a single
	 * page; for example, 9 pages and offset 1 give 9/2+1 = 5.
	 */
	private int spreadOffset = 0;

	/**
	 * The widget getters run only after super returns, so PageView must have built those widgets
	 * by then. layoutOrder and qualityFlag go to PageView and are also kept here.
	 */
	public PDFPageView(Context context, PdfiumCore pdfCore, Point size,
			String qualityFlag, String downloadPath, String zipPath, String layoutOrder, int spreadOffset) {
		super(context, pdfCore, size,qualityFlag, downloadPath, zipPath,layoutOrder);
		this.context=context;
		this.pdfCore = pdfCore;
		txtProgressLeft=gettxtProgressLft();
		txtProgressRight=gettxtProgressRht();
		leftProgressBar=getLeftProgressBar();
		rightProgressBar=getRightProgressBar();
		this.layoutOrder=layoutOrder;
		this.qualityFlag=qualityFlag;
		this.spreadOffset = spreadOffset;
	}
	
	/**
	 * Joins two bitmaps side by side into a new ARGB_8888 bitmap that is viewWidth wide and as
	 * tall as bmp1. The inputs are left untouched, so callers recycle them. Returns null when that
	 * allocation runs out of memory.
	 */
	private Bitmap mergeBitmaps(Bitmap bmp1, Bitmap bmp2,int viewWidth) {
		Bitmap combined =null;
		// Draw the two bitmaps onto the canvas, with the second bitmap
		// directly to the right of the first.
		try
		{
			combined = Bitmap.createBitmap(viewWidth,
					bmp1.getHeight(), Bitmap.Config.ARGB_8888);
		}catch (OutOfMemoryError e) {
			// On allocation failure the trace is printed and a collection is requested before null
			// is returned.
			e.printStackTrace();
			System.gc();
			return null;
		}
		Canvas canvas = new Canvas(combined);
		canvas.drawBitmap(bmp1, 0, 0, null);
		// bmp2 starts where bmp1 ends. With two 540-wide halves and a viewWidth of 1080 they meet
		// exactly; a narrower viewWidth crops bmp2, and a wider one leaves a transparent strip on
		// the right.
		canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, null);
		return combined;
	}
	/**
	 * Renders one page region directly through the activity, with no cache lookup.
	 */
	@Override
	protected void renderPage(BitmapLoadedCallback loadedCallback, final int screenWidth, final int screenHeight, final int offsetX,
			final int offsetY, final int screenSliceWidth, final int screenSliceHeight) {
		// The activity gets the page number, the target size, the slice offsets and the slice size
		// as given; its result goes straight to the callback.
		Bitmap bmLeft =((PDFActivity)context).renderBitmap(pageNumber, screenWidth, screenHeight,
				offsetX, offsetY, screenSliceWidth, screenSliceHeight,"");
		loadedCallback.onBitmapLoaded(bmLeft);
	}
	
	/**
	 * Loads the cached page images of a spread and merges them side by side.
	 * When phase is 0 a single page is shown next to a blank half; the last
	 * spread likewise shows a single page.
	 */

	@Override
	protected void loadSpreadFromCache(BitmapLoadedCallback loadedCallback, final int screenWidth, final int screenheight, int offsetX,
			int offsetY, int mainWidth, int mainHeight, int pageCount, String split,int phase) {
		// Exceptions not handled in the branches below are only printed here.
		try {
			Bitmap bmLeft = null;
			Bitmap bmRight = null;
			// pageIndex is the spread's own page and pageIndexRight1 is its partner: with
			// pageNumber 4, the partner is 5 in normal order and 3 in reversed order.
			int pageIndex,pageIndexRight1;
			if (layoutOrder.equalsIgnoreCase("0")) {
				// Normal
				pageIndex = pageNumber;
				pageIndexRight1 = pageNumber + 1;
			} else {
				// Reversed
				pageIndex = pageNumber;
				pageIndexRight1 = pageNumber - 1;
			}
			// Two option sets, because in the two-page case each page gets its own bounds and
			// inSampleSize.
			BitmapFactory.Options options = new BitmapFactory.Options();
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			// First spread: the page fills the right half and a blank bitmap fills the left, in
			// both layout orders.
			if (phase == 0) {
				if (layoutOrder.equals("0")) {
					File leftPage=new File(split+"/"+pageNumber);
					// A missing cache file leaves both halves null, so the callback ends up
					// receiving null.
					if (!leftPage.exists()) {
						bmLeft = null;
						bmRight = null;
					} else {
						// Bounds pass: with inJustDecodeBounds set, BitmapFactory fills only
						// outWidth and outHeight and returns no bitmap.
						options.inJustDecodeBounds = true;
						/* Read image bounds only */
						
						File file = new File(split+"/"+pageNumber);
			            // The file length is cast to int and the whole file is read into one
			            // array, so the prefix bytes can be checked.
			            int size = (int) file.length();
			            byte[] bytes = new byte[size];

			            try {
			                try (FileInputStream in = new FileInputStream(file)) { in.read(bytes); }
			            } catch (Exception e) {
			                e.printStackTrace();
			            }
			            // Some cached page files carry a three-space prefix before the image data
			            if(size>3
			            		&&bytes[0]==(byte)(0x20)
			            		&&bytes[1]==(byte)(0x20)
			            		&&bytes[2]==(byte)(0x20)){
					        	// Files with the prefix are decoded from offset 3 of the array;
					        	// the others are decoded straight from the path.
					        	BitmapFactory.decodeByteArray(bytes, 3, size-3, options);
					    }
					    else{
					    	   	BitmapFactory.decodeFile(split+"/"+pageNumber,options);
					    }

						int imageHeight = options.outHeight, imageWidth = options.outWidth;

						// Subsampling is considered only when the page is wider than half the
						// screen or taller than the screen, since each page fills one half.
						if (imageWidth > screenWidth / 2
								|| imageHeight > screenheight) {
							// It applies only with qualityFlag "1" or below API level 11;
							// otherwise the page is decoded at full size and only scaled
							// afterwards.
							if (qualityFlag.equals("1")
									|| Build.VERSION.SDK_INT < 11) {
								// Example: a 1600x2400 image on a 1080x1920 screen gives
								// heightRatio round(2400/1920) = 1 and widthRatio round(1600/540)
								// = 3.
								int heightRatio = Math.round((float) imageHeight
										/  screenheight);
								int widthRatio = Math.round((float) imageWidth
										/ (float) (screenWidth / 2));

								options.inPreferredConfig=Bitmap.Config.RGB_565;
								options.inDither = true;
								// The smaller of the two ratios is used, 1 in the example above,
								// so the page is reduced only as much as the less constrained side
								// allows.
								options.inSampleSize = (heightRatio >= widthRatio) ? widthRatio
										: heightRatio;
							}
						}
						// Must be cleared before the real decode, or the decode would again return
						// only bounds.
						options.inJustDecodeBounds = false;
						Bitmap src1 = null;
						try{
							/* Full decode */
							/* The left half stays blank */
							bmLeft = Bitmap.createBitmap(mainWidth / 2,
									mainHeight, Bitmap.Config.RGB_565);
							// The file is read a second time for the full decode, and the same
							// prefix rule chooses between the byte array and the path.
							File left = new File(split+"/"+pageNumber);
							int size1 = (int) left.length();
				            byte[] bytes1 = new byte[size1];

				            try {
				                try (FileInputStream in = new FileInputStream(left)) { in.read(bytes1); }
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
				            
				            if(size1>3
				            		&&bytes1[0]==(byte)(0x20)
				            		&&bytes1[1]==(byte)(0x20)
				            		&&bytes1[2]==(byte)(0x20)){
				            	src1=BitmapFactory.decodeByteArray(bytes1, 3, size1-3, options);
				            }
						    else{
						    		src1=BitmapFactory.decodeFile(split+"/"+pageNumber,options);
						    }
						   }catch (OutOfMemoryError e) {
								e.printStackTrace();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
						// A file that exists but cannot be decoded still yields a blank right
						// half, so the spread is shown rather than dropped.
						if (src1 == null) {
							try {
								/* Blank page if the image could not be decoded */
								bmRight = Bitmap.createBitmap(mainWidth / 2,
										mainHeight, Bitmap.Config.RGB_565);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
						} else {
							try {
								// Scaled to exactly half the main width and the full main height
								// without keeping the aspect ratio, then the decoded source is
								// recycled.
								Bitmap src11 = Bitmap.createScaledBitmap(src1, mainWidth/2, mainHeight, true);
								src1.recycle();
								bmRight = src11;
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								src1.recycle();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
						}
					}
				} else {

					/* Reversed layout */
					File leftPage=new File(split+"/"+pageIndex);
					// Same steps as the normal order; pageIndex equals pageNumber here, so the
					// same file is read.
					if (!leftPage.exists()) {
						bmLeft = null;
						bmRight = null;
					} else {
						options.inJustDecodeBounds = true;
						/* Read image bounds only */
						
						File file = new File(split+"/"+pageIndex);
			            int size = (int) file.length();
			            byte[] bytes = new byte[size];

			            try {
			                try (FileInputStream in = new FileInputStream(file)) { in.read(bytes); }
			            } catch (Exception e) {
			                e.printStackTrace();
			            }
			            if(size>3
			            		&&bytes[0]==(byte)(0x20)
			            		&&bytes[1]==(byte)(0x20)
			            		&&bytes[2]==(byte)(0x20)){
					        	BitmapFactory.decodeByteArray(bytes, 3, size-3, options);
					    }
					    else{
					    	   	BitmapFactory.decodeFile(split+"/"+pageIndex,options);
					    }

						int imageHeight = options.outHeight, imageWidth = options.outWidth;
						if (imageWidth > screenWidth / 2
								|| imageHeight > screenheight) {
							if (qualityFlag.equals("1")
									|| Build.VERSION.SDK_INT < 11) {
								int heightRatio = Math.round((float) imageHeight
										/  screenheight);
								int widthRatio = Math.round((float) imageWidth
										/ (float) (screenWidth / 2));
								options.inPreferredConfig=Bitmap.Config.RGB_565;
								options.inDither = true;
								options.inSampleSize = (heightRatio >= widthRatio) ? widthRatio
										: heightRatio;
							}
						}
						options.inJustDecodeBounds = false;
						Bitmap src = null;
						try{
							/* Full decode */
							bmLeft = Bitmap.createBitmap(mainWidth / 2,
									mainHeight, Bitmap.Config.RGB_565);
							File left = new File(split+"/"+pageNumber);
							int size1 = (int) left.length();
				            byte[] bytes1 = new byte[size1];

				            try {
				                try (FileInputStream in = new FileInputStream(left)) { in.read(bytes1); }
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
				            
				            if(size1>3
				            		&&bytes1[0]==(byte)(0x20)
				            		&&bytes1[1]==(byte)(0x20)
				            		&&bytes1[2]==(byte)(0x20)){
				            	src=BitmapFactory.decodeByteArray(bytes1, 3, size1-3, options);
				            }
						    else{
						    		src=BitmapFactory.decodeFile(split+"/"+pageIndex,options);
						    }
				           }catch (OutOfMemoryError e) {
								e.printStackTrace();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
						// As in the normal order, a page that fails to decode becomes a blank
						// right half.
						if (src == null) {
							try {
								bmRight = Bitmap.createBitmap(mainWidth / 2,
										mainHeight, Bitmap.Config.RGB_565);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
						} else {
							try {
								bmRight = Bitmap.createScaledBitmap(src, mainWidth/2, mainHeight, true);
								src.recycle();
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								src.recycle();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
						}
					}
				}
			} else {
				// Last spread: when the pageCount argument equals half the document's page count
				// plus spreadOffset, one page is shown on the left and the right half is blank.
				if (pageCount == ((PDFActivity)context).pageCount/2 + spreadOffset) {
					/*
					 * Render single page
					 */
					if (layoutOrder.equalsIgnoreCase("0")) {
						/*Rendered Image dosen't exists*/
						File rightPage=new File(split+"/"+pageIndex);
						// Normal order shows the spread's own page in this case.
						if (!rightPage.exists()) {
							bmLeft = null;
							bmRight = null;
						} else {
							options.inJustDecodeBounds = true;
							/* Read image bounds only */
							File file = new File(split+"/"+pageIndex);
				            int size = (int) file.length();
				            byte[] bytes = new byte[size];

				            try {
				                try (FileInputStream in = new FileInputStream(file)) { in.read(bytes); }
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
				            if(size>3
				            		&&bytes[0]==(byte)(0x20)
				            		&&bytes[1]==(byte)(0x20)
				            		&&bytes[2]==(byte)(0x20)){
						        	BitmapFactory.decodeByteArray(bytes, 3, size-3, options);
						    }
						    else{
						    	   	BitmapFactory.decodeFile(split+"/"+pageIndex,options);
						    }

							int imageHeight = options.outHeight, imageWidth = options.outWidth;

							if (imageWidth > screenWidth / 2
									|| imageHeight > screenheight) {
								if (qualityFlag.equals("1")
										|| Build.VERSION.SDK_INT < 11) {
									int heightRatio = Math.round((float) imageHeight
											/  screenheight);
									int widthRatio = Math.round((float) imageWidth
											/ (float) (screenWidth / 2));
									options.inPreferredConfig=Bitmap.Config.RGB_565;
									options.inDither = true;
									options.inSampleSize = (heightRatio >= widthRatio) ? widthRatio
											: heightRatio;
								}
							}
							options.inJustDecodeBounds = false;
							Bitmap src = null;
							try{
								/* The right half stays blank */
								bmRight = Bitmap.createBitmap(mainWidth / 2,
										mainHeight, Bitmap.Config.RGB_565);
								// The full decode reads pageNumber, which equals pageIndex, and
								// scales it into the left half below.
								File left = new File(split+"/"+pageNumber);
								int size1 = (int) left.length();
					            byte[] bytes1 = new byte[size1];

					            try {
					                try (FileInputStream in = new FileInputStream(left)) { in.read(bytes1); }
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
					            
					            if(size1>3
					            		&&bytes1[0]==(byte)(0x20)
					            		&&bytes1[1]==(byte)(0x20)
					            		&&bytes1[2]==(byte)(0x20)){
					            	src=BitmapFactory.decodeByteArray(bytes1, 3, size1-3, options);
					            }
							    else{
							    		src=BitmapFactory.decodeFile(split+"/"+pageIndex,options);
							    }
							}catch (OutOfMemoryError e) {
								e.printStackTrace();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
							// A page that fails to decode becomes a blank left half.
							if (src == null) {
								/* Blank image if the page could not be decoded */
								try {
									bmLeft = Bitmap.createBitmap(mainWidth / 2,
											mainHeight, Bitmap.Config.RGB_565);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									System.gc();
									loadedCallback.onBitmapLoaded(null);
									return;
								}
							} else {
								try {
									Bitmap src2 = Bitmap.createScaledBitmap(src, mainWidth/2, mainHeight, true);
									src.recycle();
									bmLeft = src2;
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									src.recycle();
									System.gc();
									loadedCallback.onBitmapLoaded(null);
									return;
								}
							}
						}
					} else {
						/*Reversed*/
						File leftPage=new File(split+"/"+0);
						// Reversed order always loads the cached file for page 0 here, whatever
						// pageNumber is.
						if (!leftPage.exists()) {
							bmLeft = null;
							bmRight = null;
						} else {
							options.inJustDecodeBounds = true;
							/* Read image bounds only */

							File file = new File(split+"/"+0);
				            int size = (int) file.length();
				            byte[] bytes = new byte[size];

				            try {
				                try (FileInputStream in = new FileInputStream(file)) { in.read(bytes); }
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
				            if(size>3
				            		&&bytes[0]==(byte)(0x20)
				            		&&bytes[1]==(byte)(0x20)
				            		&&bytes[2]==(byte)(0x20)){
						        	BitmapFactory.decodeByteArray(bytes, 3, size-3, options);
						    }
						    else{
						    	   	BitmapFactory.decodeFile(split+"/"+0,options);
						    }

							int imageHeight = options.outHeight, imageWidth = options.outWidth;
							if (imageWidth > screenWidth / 2
									|| imageHeight > screenheight) {
								if (qualityFlag.equals("1")
										|| Build.VERSION.SDK_INT < 11) {
									int heightRatio = Math.round((float) imageHeight
											/  screenheight);
									int widthRatio = Math.round((float) imageWidth
											/ (float) (screenWidth / 2));
									options.inPreferredConfig=Bitmap.Config.RGB_565;
									options.inDither = true;
									options.inSampleSize = (heightRatio >= widthRatio) ? widthRatio
											: heightRatio;
								}
							}
							options.inJustDecodeBounds = false;
							Bitmap src1 = null;
							try{
								/* Full decode */
								/* The right half stays blank */
								bmRight = Bitmap.createBitmap(mainWidth / 2,
										mainHeight, Bitmap.Config.RGB_565);
								File left = new File(split+"/"+0);
								int size1 = (int) left.length();
					            byte[] bytes1 = new byte[size1];

					            try {
					                try (FileInputStream in = new FileInputStream(left)) { in.read(bytes1); }
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
					            
					            if(size1>3
					            		&&bytes1[0]==(byte)(0x20)
					            		&&bytes1[1]==(byte)(0x20)
					            		&&bytes1[2]==(byte)(0x20)){
					            	src1=BitmapFactory.decodeByteArray(bytes1, 3, size1-3, options);
					            }
							    else{
							    		src1=BitmapFactory.decodeFile(split+"/"+0,options);
							    }
							}catch (OutOfMemoryError e) {
								e.printStackTrace();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
							if (src1 == null) {
								try {
									/* Blank page if the image could not be decoded */
									bmLeft = Bitmap.createBitmap(mainWidth / 2,
											mainHeight, Bitmap.Config.RGB_565);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									System.gc();
									loadedCallback.onBitmapLoaded(null);
									return;
								}
							} else {
								try {
									Bitmap src11 = Bitmap.createScaledBitmap(src1, mainWidth/2, mainHeight, true);
									src1.recycle();
									bmLeft = src11;
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									src1.recycle();
									System.gc();
									loadedCallback.onBitmapLoaded(null);
									return;
								}
								
							}
						}

					}
				} else {
					// Regular spread: both cached pages must exist. If either is missing, both
					// halves stay null and the callback gets null.
					boolean file1Exists = false, file2Exists = false;
					file1Exists = new File(split+"/"+pageIndex).exists();
					file2Exists = new File(split+"/"+pageIndexRight1).exists();
					
					
					if (file1Exists && file2Exists) {
						/* Rendered image is available: Render optimized */
						
						options.inJustDecodeBounds = true;
						/* Read image bounds only */
						
						File file = new File(split+"/"+pageIndex);
			            int size = (int) file.length();
			            byte[] bytes = new byte[size];

			            try {
			                try (FileInputStream in = new FileInputStream(file)) { in.read(bytes); }
			            } catch (Exception e) {
			                e.printStackTrace();
			            }
			            if(size>3
			            		&&bytes[0]==(byte)(0x20)
			            		&&bytes[1]==(byte)(0x20)
			            		&&bytes[2]==(byte)(0x20)){
					        	BitmapFactory.decodeByteArray(bytes, 3, size-3, options);
					    }
					    else{
					    	   	BitmapFactory.decodeFile(split+"/"+pageIndex,options);
					    }
						// Unlike the other branches, the ratios are computed whatever the image
						// size. A page smaller than the half screen can round to 0, which
						// BitmapFactory treats the same as 1.
						int imageHeight = options.outHeight, imageWidth = options.outWidth;
						int heightRatio =Math.round((float) imageHeight
									/ (float) (screenheight));
						int widthRatio =Math.round( (float) imageWidth
									/ (float) (screenWidth / 2));
						if (qualityFlag.equals("1")
								|| Build.VERSION.SDK_INT < 11) {
							options.inPreferredConfig=Bitmap.Config.RGB_565;
							options.inDither = true;
							options.inSampleSize =  (heightRatio >= widthRatio) ? widthRatio
									: heightRatio;
						}
						options.inJustDecodeBounds = false;
						Bitmap src = null;
						try{
							File left = new File(split+"/"+pageNumber);
							int size1 = (int) left.length();
				            byte[] bytes1 = new byte[size1];

				            try {
				                try (FileInputStream in = new FileInputStream(left)) { in.read(bytes1); }
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
				            
				            if(size1>3
				            		&&bytes1[0]==(byte)(0x20)
				            		&&bytes1[1]==(byte)(0x20)
				            		&&bytes1[2]==(byte)(0x20)){
				            	src=BitmapFactory.decodeByteArray(bytes1, 3, size1-3, options);
				            }
						    else{
						    		src=BitmapFactory.decodeFile(split+"/"+pageIndex,options);
						    }
						}catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
							loadedCallback.onBitmapLoaded(null);
							return;
						}
						Bitmap src1 = null;
						// The partner page is measured with its own options, so its sample size
						// does not depend on the left page.
						options1.inJustDecodeBounds = true;
						File file1 = new File(split+"/"+pageIndexRight1);
			            int size2 = (int) file1.length();
			            byte[] bytes2 = new byte[size2];

			            try {
			                try (FileInputStream in = new FileInputStream(file1)) { in.read(bytes2); }
			            } catch (Exception e) {
			                e.printStackTrace();
			            }
			            if(size2>3
			            		&&bytes2[0]==(byte)(0x20)
			            		&&bytes2[1]==(byte)(0x20)
			            		&&bytes2[2]==(byte)(0x20)){
					        	BitmapFactory.decodeByteArray(bytes2, 3, size2-3, options1);
					    }
					    else{
					    	   	BitmapFactory.decodeFile(split+"/"+pageIndexRight1,options1);
					    }
						int imageHeight1 = options1.outHeight, imageWidth1 = options1.outWidth;
						int heightRatio1 = Math.round((float)imageHeight1/ (float) (screenheight));
						int widthRatio1 = Math.round((float)imageWidth1/ (float) (screenWidth / 2));
						if (qualityFlag.equals("1")
								|| Build.VERSION.SDK_INT < 11) {
							options1.inPreferredConfig=Bitmap.Config.RGB_565;
							options1.inDither = true;
							options1.inSampleSize =  (heightRatio1 >= widthRatio1) ? widthRatio1
									: heightRatio1;
						}
						options1.inJustDecodeBounds = false;
						try{
							File left1 = new File(split+"/"+pageIndexRight1);
							int size3 = (int) left1.length();
				            byte[] bytes3 = new byte[size3];

				            try {
				                try (FileInputStream in = new FileInputStream(left1)) { in.read(bytes3); }
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
				            
				            if(size3>3
				            		&&bytes3[0]==(byte)(0x20)
				            		&&bytes3[1]==(byte)(0x20)
				            		&&bytes3[2]==(byte)(0x20)){
				            	src1=BitmapFactory.decodeByteArray(bytes3, 3, size3-3, options1);
				            }
						    else{
						    		src1=BitmapFactory.decodeFile(split+"/"+pageIndexRight1,options1);
						    }
						}catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
							loadedCallback.onBitmapLoaded(null);
							return;
						}
						
						// Each half falls back to a blank bitmap on its own when its page could
						// not be decoded.
						if (src == null) {
							try {
								bmLeft = Bitmap.createBitmap(mainWidth / 2,
										mainHeight, Bitmap.Config.RGB_565);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
						} else {
							try {
								Bitmap src2 = Bitmap.createScaledBitmap(src, mainWidth/2, mainHeight, true);
								src.recycle();
								bmLeft = src2;
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								src.recycle();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
							
						}
						// The right half follows the same rule using the partner page's decode.
						if (src1 == null) {
							try {
								bmRight = Bitmap.createBitmap(mainWidth / 2,
										mainHeight, Bitmap.Config.RGB_565);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
						} else {
							try {
								Bitmap src3 = Bitmap.createScaledBitmap(src1, mainWidth/2, mainHeight, true);
								src1.recycle();
								bmRight = src3;
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								src1.recycle();
								System.gc();
								loadedCallback.onBitmapLoaded(null);
								return;
							}
							
						}

					}
				}
			}

			// Both halves are recycled after merging, even when the merge ran out of memory and
			// returned null.
			if (bmLeft != null && bmRight != null) {
				// The joined width is the screenWidth argument, while each half is mainWidth/2
				// wide.
				Bitmap merged = mergeBitmaps(bmLeft, bmRight,screenWidth);
				bmLeft.recycle();
				bmRight.recycle();
				loadedCallback.onBitmapLoaded(merged);
			} else {
				loadedCallback.onBitmapLoaded(null);
			}
		}catch(Exception e2){e2.printStackTrace();}
	}

	/**
	 *  Renders the visible part of a two-page spread according to the zoom factor.
	 */
	@Override
	protected void renderSpreadPatch(BitmapLoadedCallback loadedCallback, final int screenWidth,
			final int screenHeight, int offsetX, int offsetY, int mainWidth,
			int mainHeight, int pageCount, int phase) {
		
		try {
		// overlap is how much of the left page lies right of offsetX. With screenWidth 2160,
		// offsetX -200 gives 1280, offsetX 800 gives 280, and offsetX 1500 gives -420.
		int overlap = screenWidth / 2 - offsetX;
		Bitmap merged = null;
		// Same partner mapping as in loadSpreadFromCache.
		int pageIndex,pageIndexRight1;
		if (layoutOrder.equals("0")) {
			// Normal
			pageIndex = pageNumber;
			pageIndexRight1 = pageNumber + 1;
		} else {
			// Reversed
			pageIndex = pageNumber;
			pageIndexRight1 = pageNumber - 1;
		}
		try {
		// When overlap exceeds the activity's screen width, the visible slice lies wholly on the
		// left page; in the example, 1280 > 1080.
		if(overlap>((PDFActivity)context).screenWidth){
			// The first spread has a blank left page, so nothing is rendered and the callback gets
			// null.
			if (phase != 0) {
				merged = ((PDFActivity)context).renderBitmap(pageIndex, screenWidth/2, screenHeight,
						offsetX, offsetY, mainWidth, mainHeight,"");
			}
		}else if (overlap > 0) {
			Bitmap bm = null;
			Bitmap bmRight = null;
			// bmLeft only supplies the width of the left piece; its pixels are never drawn.
			Bitmap bmLeft = Bitmap.createBitmap(overlap, screenHeight,
					Bitmap.Config.ARGB_8888);
			// Preallocated right piece of the remaining width; it stays blank in the last spread
			// and is replaced by a rendering otherwise.
			bmRight = Bitmap.createBitmap(((PDFActivity)context).screenWidth
					- overlap, mainHeight, Bitmap.Config.ARGB_8888);

			// First spread: a blank left piece beside page 0, rendered from x 0.
			if (phase == 0) {
				bm = Bitmap.createBitmap(bmLeft.getWidth(), mainHeight,
						Bitmap.Config.ARGB_8888);
				bmRight = ((PDFActivity)context).renderBitmap(0, screenWidth/2, screenHeight,
						0, offsetY, bmRight.getWidth(), mainHeight,"");
			} else {
				// Last spread: only the left page is rendered, and the right piece keeps the blank
				// bitmap.
				if (pageCount ==  ((PDFActivity)context).pageCount/2 + spreadOffset) {
					bm = ((PDFActivity)context).renderBitmap(pageIndex, screenWidth / 2, screenHeight,
							offsetX, offsetY, bmLeft.getWidth(), mainHeight,"");
				} else {
					bm = ((PDFActivity)context).renderBitmap(pageIndex, screenWidth / 2, screenHeight,
							offsetX, offsetY, bmLeft.getWidth(), mainHeight,"");
					// The right page is rendered from x 0, because the slice begins at its left
					// edge.
					bmRight = ((PDFActivity)context).renderBitmap(pageIndexRight1, screenWidth / 2, screenHeight,
							0, offsetY, bmRight.getWidth(), mainHeight,"");
				}
			}
			// Merge the two bitmaps
			merged = mergeBitmaps(bm, bmRight,mainWidth);
			// Both pieces are recycled once merged; merged is null if memory ran out inside
			// mergeBitmaps.
			bm.recycle();

			bmRight.recycle();
		} else {

			// overlap of 0 or less means the slice lies wholly on the right page. The last spread
			// leaves that page blank, so merged stays null there.
			if (pageCount != ((PDFActivity)context).pageCount/2 + spreadOffset) {
				/* We will get left screen part as right one*/
				if (phase == 0) {
					merged = ((PDFActivity)context).renderBitmap(0, screenWidth/2, screenHeight,
							-overlap, offsetY, mainWidth,
							mainHeight,"");
				} else {
					// -overlap is the slice's x within the right page: offsetX 1500 gives overlap
					// -420, so rendering starts 420 pixels into that page.
					merged = ((PDFActivity)context).renderBitmap(pageIndexRight1, screenWidth/2, screenHeight,
							-overlap, offsetY, mainWidth,
							mainHeight,"");

				}

			}
		}
		} catch (Exception e) {
			// Any rendering failure reports null and returns before the success callback below.
			e.printStackTrace();
		loadedCallback.onBitmapLoaded(null);
		return;
		}
		// merged can be null here, as in the first-spread and last-spread cases above.
		loadedCallback.onBitmapLoaded(merged);

		} catch (Exception e) {
			// The outer handler also catches exceptions thrown by the success callback, which is
			// then called a second time with null.
			e.printStackTrace();
		loadedCallback.onBitmapLoaded(null);
		return;
		} 
		
	}
	
	/**
	 * Loads one cached page image for single-page display. Below API 11, a bounds pass picks an
	 * inSampleSize from maxScale and defaultScale; on newer versions the image is decoded at full
	 * size with default options.
	 */
	@Override
	protected void loadPageFromCache(BitmapLoadedCallback loadedCallback, final int maxScale,
			final int defaultScale, int mainWidth, int mainHeight,
			int screenWidth, int screenHeight, String split) {
		Bitmap bitmap=null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (Build.VERSION.SDK_INT < 11) {
			options.inJustDecodeBounds = true;
			// RGB_565 is requested only on this old-API path.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			File file = new File(split+"/"+pageNumber);
            int size = (int) file.length();
            byte[] bytes = new byte[size];

            try {
                try (FileInputStream in = new FileInputStream(file)) { in.read(bytes); }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Some cached page files carry a three-space prefix before the image data
            if(size>3
            		&&bytes[0]==(byte)(0x20)
            		&&bytes[1]==(byte)(0x20)
            		&&bytes[2]==(byte)(0x20)){
		        	BitmapFactory.decodeByteArray(bytes, 3, size-3, options);
		    }
		    else{
		    	   	BitmapFactory.decodeFile(split+"/"+pageNumber,options);
		    }

			int imageHeight = options.outHeight, imageWidth = options.outWidth;
			// Width is measured against maxScale and height against defaultScale.
			if (imageWidth > maxScale
					|| imageHeight > defaultScale) {

				int heightRatio = Math.round((float) imageHeight
						/  defaultScale);
				int widthRatio = Math.round((float) imageWidth
						/ maxScale);
				int value = (heightRatio >= widthRatio) ? widthRatio
						: heightRatio;
				// One step less than the smaller ratio, clamped at 0: a 3000x4000 image with
				// maxScale 1000 and defaultScale 1500 gives ratios 3 and 3, so inSampleSize is 2.
				value = value-1;
				options.inSampleSize = (value<0)?0:value;

			}

		}
		// Cleared on every path, so the decode below returns pixels.
		options.inJustDecodeBounds = false;
		
		try{
			// A missing file reports null.
			if (new File(split+"/"+pageNumber).exists()) {
				Bitmap src = null;
				try{
					/* Full decode */
					File left = new File(split+"/"+pageNumber);
					int size1 = (int) left.length();
		            byte[] bytes1 = new byte[size1];

		            try {
		                try (FileInputStream in = new FileInputStream(left)) { in.read(bytes1); }
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            
		            if(size1>3
		            		&&bytes1[0]==(byte)(0x20)
		            		&&bytes1[1]==(byte)(0x20)
		            		&&bytes1[2]==(byte)(0x20)){
		            	src=BitmapFactory.decodeByteArray(bytes1, 3, size1-3, options);
		            }
				    else{
				    		src=BitmapFactory.decodeFile(split+"/"+pageNumber,options);
				    }
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
					loadedCallback.onBitmapLoaded(null);
					System.gc();
					return;
				}
				// A file that exists but will not decode becomes a blank bitmap of the screen
				// size.
				if (src == null) {
					try {
						/* Blank page if the image could not be decoded */
						bitmap = Bitmap.createBitmap(screenWidth,
								screenHeight, Bitmap.Config.RGB_565);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						loadedCallback.onBitmapLoaded(null);
						System.gc();
						return;
					}
				} else if(src.getWidth()>2048||src.getHeight()>2048){
					src.recycle();
					src=  null;
					// The first decode has been recycled, so the file is read again with the same
					// options before scaling.
					try {
					File left = new File(split+"/"+pageNumber);
					int size1 = (int) left.length();
		            byte[] bytes1 = new byte[size1];

		            try {
		                try (FileInputStream in = new FileInputStream(left)) { in.read(bytes1); }
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            
		            if(size1>3
		            		&&bytes1[0]==(byte)(0x20)
		            		&&bytes1[1]==(byte)(0x20)
		            		&&bytes1[2]==(byte)(0x20)){
		            	src=BitmapFactory.decodeByteArray(bytes1, 3, size1-3, options);
		            	bitmap = Bitmap.createScaledBitmap(src, screenWidth,
								screenHeight, true);
		            }
				    else{
				    		src=BitmapFactory.decodeFile(split+"/"+pageNumber,options);
				    		bitmap = Bitmap.createScaledBitmap(src, screenWidth,
									screenHeight, true);
				    }
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
						loadedCallback.onBitmapLoaded(null);
						System.gc();
						return;
					}
				}else {
					// Kept at its decoded size, without scaling to the screen.
					bitmap = src;
				}
				// The bitmap passed here is either the decoded page, its scaled copy or the blank
				// fallback.
				loadedCallback.onBitmapLoaded(bitmap);

			} else {
				loadedCallback.onBitmapLoaded(null);
			}
		}catch (Exception e) {
			e.printStackTrace();
			loadedCallback.onBitmapLoaded(null);
		}
	}

    /**
     * Returns the link under a touch as a pair of the uri and the page index as text, or null when
     * no link with bounds and a uri contains the point.
     */
    public String[] findLinkAt(final float x, final float y) {
        // Touch coordinates are made view-relative and divided by the reader's scale: with getLeft
        // 100, scale 2 and x 700, thisx is 300.
        final float thisx = (x - getLeft()) / ReaderView.scale;
        final float thisy = (y - getTop()) / ReaderView.scale;
        /* Horizontal/Scrolling */
        if(((PDFActivity)context).viewMode==1||((PDFActivity)context).viewMode==2&&((PDFActivity)context).autoAdvance){
        	// Reached for viewMode 1, or for viewMode 2 with autoAdvance set, since && binds
        	// tighter than ||; only pageNumber's links are tested.
        	if (pdfCore.getPageLinks(pageNumber)!=null&&pdfCore.getPageLinks(pageNumber).size() > 0 ) {
                for (com.evrorex.pdfium.PdfDocument.Link rect :pdfCore.getPageLinks(pageNumber)) {
                    // Entries with a null link, null bounds or null uri are skipped.
                    if (rect == null || rect.getBounds()==null || rect.getUri() == null) continue;
                    if (rect.getBounds().contains(thisx, thisy)) {
                        return new String[]{rect.getUri().toString(),String.valueOf(pageNumber)};
                    }
                }
            }
        }else{
		        /*page mode*/
		        if (pageNumber == 0) {
		            //first page single
		            if (thisx > getWidth() / 2.0f) {
		                // On right half of the page
		            	float page2x = thisx - getWidth() / 2.0f;
		                // Page 0 in page mode: only the right half holds a page, so only touches
		                // there are tested, at an x shifted left by half the view width.
		                if (pdfCore.getPageLinks(pageNumber)!=null&&pdfCore.getPageLinks(pageNumber).size() > 0) {
		                    for (com.evrorex.pdfium.PdfDocument.Link rect : pdfCore.getPageLinks(pageNumber)) {
		                        if (rect == null || rect.getBounds()==null || rect.getUri() == null) continue;
		                        if (rect.getBounds().contains(page2x, thisy)) {
		                            return new String[]{rect.getUri().toString(), "0"};
		                        }
		                    }
		                }
		            }
		        } else {
		            // In a spread, touches on the right half belong to pageNumber + 1, or to
		            // pageNumber - 1 in reversed layout. Their x is
		            // shifted left by half the view width before testing.
		            if (thisx > getWidth() / 2.0f) {
		                // On right half of the page
		            	float page2x = thisx - getWidth() / 2.0f;
		            	int rightPage = layoutOrder.equals("0") ? pageNumber + 1 : pageNumber - 1;
		                if (pdfCore.getPageLinks(rightPage)!=null&&pdfCore.getPageLinks(rightPage).size() > 0) {
		                    for (com.evrorex.pdfium.PdfDocument.Link rect : pdfCore.getPageLinks(rightPage)) {
		                        if (rect == null || rect.getBounds()==null || rect.getUri() == null) continue;
		                        if (rect.getBounds().contains(page2x, thisy)) {
		                            return new String[]{rect.getUri().toString(), String.valueOf(rightPage)};
		                        }
		                    }
		                }
		            } else {
		                // On left half of the page
		            	if (pdfCore.getPageLinks(pageNumber)!=null&&pdfCore.getPageLinks(pageNumber).size() > 0) {
		                    // Left-half touches test the spread's own page at the unshifted x.
		                    for (com.evrorex.pdfium.PdfDocument.Link rect :pdfCore.getPageLinks(pageNumber)) {
		                        if (rect == null || rect.getBounds()==null || rect.getUri() == null) continue;
		                        if (rect.getBounds().contains(thisx, thisy)) {
		                            return new String[]{rect.getUri().toString(),String.valueOf(pageNumber)};
		                        }
		                    }
		                }
		            }
		        }
        }
        // No link matched in any branch.
        return null;
    }
    
      /**
       * Shows download progress for a page or spread. A progressFor other than 1 changes nothing,
       * and exceptions are only printed.
       */
      protected void updateProgress(int progress,int progressFor,boolean isFirstTime,int flag) {
          try {
        	  // Two-bar layout, used when viewMode is 2 and autoAdvance is off.
        	  if(((PDFActivity)context).viewMode==2&&!((PDFActivity)context).autoAdvance){
                  // First report: the left bar shows the progress while the right label shows the
                  // waiting text.
                  if(isFirstTime&&progressFor==1){
                	  txtProgressLeft.setVisibility(View.VISIBLE);
                	  leftProgressBar.setVisibility(View.VISIBLE);
                	  leftProgressBar.setProgress(progress);
                      // The loading text is padded with spaces on both sides; the pad width
                      // differs between branches.
                      txtProgressLeft.setText("              "+context.getString(R.string.com_facebook_loading)+"              ");
                	  txtProgressRight.setText(context.getString(R.string.waitingtodownload));
                  }else if(!isFirstTime&&progressFor==1){
                      // Later reports move progress to the right bar, and a non-zero flag also
                      // shows the left bar as complete at 100.
                      if(flag!=0){
                    	  txtProgressLeft.setVisibility(View.VISIBLE);
                    	  txtProgressLeft.setText("             "+context.getString(R.string.com_facebook_loading)+"             ");
                    	  leftProgressBar.setVisibility(View.VISIBLE);
                    	  leftProgressBar.setProgress(100);
                      } 
                	  txtProgressRight.setVisibility(View.VISIBLE);
                  	  txtProgressRight.setText("             "+context.getString(R.string.com_facebook_loading)+"             ");
                  	rightProgressBar.setVisibility(View.VISIBLE);
                  	rightProgressBar.setProgress(progress);
                  }
              	
              }else if(progressFor==1){
              	// All other modes use the left bar only.
              	txtProgressLeft.setVisibility(View.VISIBLE);
            	leftProgressBar.setVisibility(View.VISIBLE);
            	leftProgressBar.setProgress(progress);
                txtProgressLeft.setText("           "+context.getString(R.string.com_facebook_loading)+"           ");
              }
          } catch (Exception e) {
              e.printStackTrace();
          }

      }
}
