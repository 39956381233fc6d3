/*
 * Draws a round icon centred on a point, an optional filled dot in the middle, and a triangular
 * pointer turned to an angle. The icon is built by stacking the overlay bitmap on the base bitmap,
 * or on an image file masked by the base bitmap in loadIcon. setAngle rebuilds the pointer path,
 * setState picks one palette colour for the dot and pointer, and draw paints icon, dot, then
 * pointer so the pointer stays on top. The centre, size and radii set in the constructor are
 * shared by all of these.
 */
package com.talrono.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.talrono.internal.Point;
import com.talrono.util.DebugLog;

import java.io.File;

public class DialPointerDrawable extends Drawable {

	/**
	 * size is the full width of the icon. For size 200 the dot is 40 px across, the icon bounds
	 * are 200 px square around center, and the pointer radii are 45, 30 and 15.
	 */
	public DialPointerDrawable(Context context, float size, Point center, boolean drawThumb, Bitmap bg, Bitmap mask) {

		this.center = center;

		state = 0;

		angle = Float.NaN;

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		this.context = context;
		this.size = size;
		this.baseBitmap = bg;
		this.overlayBitmap = mask;
		
		// Dot half-width is a tenth of the full size, for example (int)(0.2 * 200 / 2) = 20.
		int thumbAt = (int) (.2f * size / 2);

		if (drawThumb) {
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			this.dotDrawable = circle;

			circle.setBounds(center.x - thumbAt, center.y - thumbAt, center.x + thumbAt, center.y + thumbAt);

			Paint p = circle.getPaint();
			// Until setState is called the dot uses the faint white shades[2]; the pointer paint
			// keeps its default colour.
			p.setColor(shades[2]);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);

		}

		// Only the parameter is halved here; the size field keeps the full width, which loadIcon
		// and the bitmap below rely on.
		size = size / 2;

		// Radii are fractions of a quarter of the full size: with size 200 the tip is 45 px from
		// the centre and the base 30 px, with half-width 15.
		tipRadius = .9f * size / 2;
		sideRadius = .6f * size / 2;
		sideOffset = .3f * size / 2;
		
		// The composed bitmap is twice the full size and is scaled down into bounds one full size
		// wide, centre plus or minus the halved size.
		Bitmap b = Bitmap.createBitmap((int) this.size * 2, (int) this.size * 2, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawBitmap(baseBitmap, 0, 0, null);
		c.drawBitmap(overlayBitmap, 0, 0, null);
		iconDrawable = new BitmapDrawable(context.getResources(), b);
		iconDrawable.setBounds(new Rect((int)(this.center.x - size), (int)(this.center.y - size), (int)(this.center.x + size), (int)(this.center.y + size)));

	}
	
	// Replaces the icon with the image at the given path, masked by the base bitmap.
	public void loadIcon(String path){
		File f = new File(path);
		DebugLog.log("111111111111111");
		if (!f.exists())
			return;
		DebugLog.log("2222222222");
		// The decoded image is stretched to the same square as the constructor's bitmap so the
		// mask and overlay line up pixel for pixel.
		Bitmap t = BitmapFactory.decodeFile(f.getAbsolutePath());
		t = Bitmap.createScaledBitmap(t, (int) size * 2, (int) size * 2, true);
		Bitmap b = Bitmap.createBitmap((int) size * 2, (int) size * 2, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the image pixels only where the base bitmap is opaque, so the base bitmap
		// acts as the icon's shape.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		c.drawBitmap(t, 0, 0, null);
		c.drawBitmap(baseBitmap, 0, 0, p);
		// The overlay is drawn with no paint, on top of the masked image, just as the constructor
		// stacks it.
		c.drawBitmap(overlayBitmap, 0, 0, null);
		p.setXfermode(null);
		iconDrawable =  new BitmapDrawable(context.getResources(), b);
		// size / 2 here equals the halved size used in the constructor, so a loaded icon keeps the
		// same on-screen bounds.
		iconDrawable.setBounds(new Rect((int)(this.center.x - size / 2), (int)(this.center.y - size / 2), (int)(this.center.x + size / 2), (int)(this.center.y + size / 2)));
		// The scaled copy can be recycled because its pixels have already been drawn into b.
		t.recycle();
	}

	/**
	 * Indexed by state in setState.
	 */
	public static final int[] palette = { 0x22999999, 0xff00cc00, 0xff00cccc, 0xff1111ff, 0xffdd1111, 0xff999999 };
	public static final int[] shades = {palette[0],0,0x22ffffff};

	protected Point center;
	/**
	 * NaN means no pointer is drawn.
	 */
	protected float angle;
	protected int state;
	protected int defaultColor;

	protected float tipRadius;
	protected float sideRadius;
	protected float sideOffset;

	protected Path pointerPath;

	protected Paint paint;

	Context context;
	Drawable iconDrawable;
	float size;
	Bitmap baseBitmap;
	Bitmap overlayBitmap;

	ShapeDrawable dotDrawable;

	// Builds the triangular pointer for the angle; NaN hides it.
	public void setAngle(float angle) {

		if (!Float.isNaN(angle)) {
			float tipX, tipY, leftX, leftY, rightX, rightY;

			// Points are placed at center minus cos and sin, so angle 0 points left. For center
			// (100,100), angle 0 and radii 45, 30, 15, the tip is (55,100) and the base corners
			// are (70,85) and (70,115).
			tipX = center.x - (float) Math.cos(angle) * tipRadius;
			tipY = center.y - (float) Math.sin(angle) * tipRadius;

			leftX = center.x - (float) Math.cos(angle) * sideRadius;
			leftY = center.y - (float) Math.sin(angle) * sideRadius;

			// The base corners sit sideOffset either side of the base midpoint, at right angles to
			// the pointer's direction.
			rightX = leftX - sideOffset * (float) Math.cos(angle + Math.PI / 2);
			rightY = leftY - sideOffset * (float) Math.sin(angle + Math.PI / 2);

			leftX = leftX - sideOffset * (float) Math.cos(angle - Math.PI / 2);
			leftY = leftY - sideOffset * (float) Math.sin(angle - Math.PI / 2);

			Path path = new Path();
			path.moveTo(tipX, tipY);
			path.lineTo(rightX, rightY);
			path.lineTo(leftX, leftY);
			path.lineTo(tipX, tipY);

			this.pointerPath = path;
		}

		// With NaN the previous path stays in pointerPath, but draw skips it while angle is NaN.
		this.angle = angle;
	}

	@Override
	public void draw(Canvas canvas) {

		if (iconDrawable != null)
			iconDrawable.draw(canvas);
		if (dotDrawable != null)
			dotDrawable.draw(canvas);

		// The angle check also keeps a null pointerPath from being drawn before the first real
		// angle is set.
		if (!Float.isNaN(angle))
			canvas.drawPath(pointerPath, paint);

	}

	@Override
	public int getOpacity() {
		DebugLog.log("getOpacity " + iconDrawable.getOpacity());
		// Opacity is taken only from the icon, not from the dot or pointer.
		return iconDrawable.getOpacity();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	/**
	 * Returns the same Point object that was passed in, not a copy.
	 */
	public Point getCenter() {
		return center;
	}

	// State 5 uses the default color; state 0 also hides the pointer.
	public void setState(int state) {

		// State indexes palette directly; for example, state 1 uses 0xff00cc00. The dot, when there
		// is one, and the pointer always share one color.
		int useColor = (state != 5) ? palette[state] : defaultColor;

		// state must be 0 to 5, or the palette lookup above throws ArrayIndexOutOfBoundsException
		// before any colour changes.
		if (dotDrawable != null)
			dotDrawable.getPaint().setColor(useColor);
		paint.setColor(useColor);

		if (state == 0)
			setAngle(Float.NaN);

		this.state = state;
	}

}
