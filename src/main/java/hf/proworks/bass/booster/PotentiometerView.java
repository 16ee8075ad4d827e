/*
 * Turns an image into a rotary knob. Drags change a rotation angle, which onDraw applies to the
 * image and which is reported to the listener as a progress value. The angle maps to progress as
 * (angle + 135) × 3.7. setProgress applies the inverse so callers can place the knob from a stored
 * value; for example, 500 gives about 0.14 degrees.
 */
package hf.proworks.bass.booster;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Rotary knob view that reports its position as a progress value
 */
public class PotentiometerView extends ImageView {
	private PotentiometerListener listener;
	private float angle = 0;
	private float theta_old = 0;

	public PotentiometerView(Context context) {
		super(context);
		initialize();
	}

	public PotentiometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PotentiometerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public void setPotentiometerListener(final PotentiometerListener l) {
		listener = l;
	}

	/**
	 * Returns the angle of the touch point around the view centre in degrees, shifted from
	 * -180..180 into 0..360.
	 */
	private float getTheta(float x, float y) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float dx = x - cx;
		float dy = y - cy;
		float dn = (float) Math.sqrt(dx * dx + dy * dy);
		float theta = (float) Math.atan2(dy / dn, dx / dn);
		float theta_deg = (theta * 360 / (2 * (float) Math.PI));

		if (theta_deg < 0) {
			theta_deg += 360;
		}

		return theta_deg;
	}

	// Rotate the knob by a fixed step in the direction of the drag
	public void initialize() {
		setImageResource(R.drawable.jag);

		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				final float x = e.getX(0);
				final float y = e.getY(0);
				final float theta = getTheta(x, y);
				
				// Each move event turns the knob by 3 degrees, whatever the drag distance.
				final int speed = 3;

				switch (e.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						// A new touch only records the starting angle, so the first move has
						// something to compare with.
						theta_old = theta;
						break;

					case MotionEvent.ACTION_MOVE:
						float delta_theta = (theta - theta_old);
						theta_old = theta;
						
						// Only the sign of the change is used, and a zero change decreases the
						// angle.
						int mul = delta_theta > 0 ? 1 : -1;
						
						float an = angle + mul * speed;
						
						// limiter
						if (-136 <= an && 136 >= an) {
							angle = an;
							invalidate();
							notifyListener(angle);
						}						
						
						break;

					default:
						break;
				}

				// Returning true consumes the gesture so that move events keep arriving. Android
				// delivers touches to this listener only while the view is enabled, so a disabled
				// knob does not turn.
				return true;
			}
		});
	}

	public void setEnabled(boolean enabled) {
		setImageResource(enabled ? R.drawable.jag_on : R.drawable.jag);
		// Swaps the image so the knob looks lit while bass boost is on.
		super.setEnabled(enabled);
	}

	private void notifyListener(float progress) {
		if (listener != null) {
			// Progress is truncated to an int: an angle of -135 gives 0 and an angle of 135 gives
			// 999.
			listener.onPotentiometerChanged((int)((progress + 135) * 3.7f));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating the canvas about the centre before the image draws makes the bitmap appear
		// turned by the angle.
		canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
		super.onDraw(canvas);
	}

	public void setProgress(int progress) {
		angle = (progress / 3.7f) - 135f;
		invalidate();
	}

	public interface PotentiometerListener {
		public void onPotentiometerChanged(int progress);
	}
}
