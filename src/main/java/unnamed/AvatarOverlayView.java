package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the latest waveform capture of a Visualizer as a line across the view.
 */
public class AvatarOverlayView extends View {

	private byte[] waveform;
	private float[] points;
	private final Paint paint = new Paint();

	public AvatarOverlayView(Context context) {
		super(context);
		paint.setStrokeWidth(2f);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0, 200, 255));
	}

	/**
	 * Takes one waveform capture (unsigned 8-bit samples, 128 is silence) and redraws. May be
	 * called off the UI thread, as the Visualizer's capture callback is.
	 */
	public void updateWaveform(byte[] bytes) {
		waveform = bytes;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		byte[] bytes = waveform;
		if (bytes == null || bytes.length < 2) {
			return;
		}
		if (points == null || points.length < (bytes.length - 1) * 4) {
			points = new float[(bytes.length - 1) * 4];
		}
		float width = getWidth();
		float mid = getHeight() / 2f;
		for (int i = 0; i < bytes.length - 1; i++) {
			// Adding 128 turns the unsigned sample into a signed one around 0.
			points[i * 4] = width * i / (bytes.length - 1);
			points[i * 4 + 1] = mid + ((byte) (bytes[i] + 128)) * mid / 128;
			points[i * 4 + 2] = width * (i + 1) / (bytes.length - 1);
			points[i * 4 + 3] = mid + ((byte) (bytes[i + 1] + 128)) * mid / 128;
		}
		canvas.drawLines(points, 0, (bytes.length - 1) * 4, paint);
	}
}
