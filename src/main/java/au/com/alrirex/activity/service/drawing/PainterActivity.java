package au.com.alrirex.activity.service.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;

import app.util.FontAwesomeDrawable;

import net.alrirex.tapbiz.R;

/**
 * Drawing pad for the two drawings of a service record ("drawingNo" 1 or 2). It starts from the
 * drawing the record already holds (kept in BaseApplication.logoBitmap / placeholderBitmap), draws
 * with a pen whose edge is set by the blur style spinner or with an eraser, and on save puts the
 * picture back into that field and returns RESULT_OK; ServiceRecordImageFragment stores the file.
 */
public class PainterActivity extends BaseActivity {

	private static final BlurMaskFilter.Blur[] BLUR_STYLES = BlurMaskFilter.Blur.values();

	private int drawingNo;
	private DrawingView drawingView;
	private CheckBox eraserCheck;

	@Override
	protected void setupContent() {
		setTitle(R.string.service_record);
		setContentView(R.layout.painter_activity);

		drawingNo = getIntent().getIntExtra("drawingNo", 1);
		drawingView = new DrawingView(this, drawingNo == 1 ? BaseApplication.logoBitmap : BaseApplication.placeholderBitmap);
		((FrameLayout) findViewById(R.id.canvas_frame)).addView(drawingView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// entry 0 draws a sharp line, the others blur its edge in that style
		String[] styleNames = new String[BLUR_STYLES.length + 1];
		styleNames[0] = "-";
		for (int i = 0; i < BLUR_STYLES.length; i++) {
			styleNames[i + 1] = BLUR_STYLES[i].name().charAt(0) + BLUR_STYLES[i].name().substring(1).toLowerCase();
		}
		BlurStyleSpinner blurStyleSpinner = (BlurStyleSpinner) findViewById(R.id.blur_style);
		ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, styleNames);
		styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		blurStyleSpinner.setAdapter(styleAdapter);
		blurStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				drawingView.setBlurStyle(position == 0 ? null : BLUR_STYLES[position - 1]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		eraserCheck = (CheckBox) findViewById(R.id.eraser);
		FontAwesomeDrawable.addIcon(eraserCheck, "fa-eraser");
		eraserCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				drawingView.setErasing(isChecked);
			}
		});

		findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawingView.clear();
			}
		});

		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawingNo == 1) {
					BaseApplication.logoBitmap = drawingView.getBitmap();
				} else {
					BaseApplication.placeholderBitmap = drawingView.getBitmap();
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Choosing a style from the spinner's list means drawing with the pen again.
	 */
	public void onBlurStyleClicked() {
		eraserCheck.setChecked(false);
	}

	/**
	 * White canvas the size of the view, with the earlier drawing fitted into it; strokes are
	 * drawn on the bitmap when the finger lifts and shown as a path until then.
	 */
	private static class DrawingView extends View {

		private final Bitmap initialDrawing;
		private final Paint penPaint = new Paint();
		private final Paint eraserPaint = new Paint();
		private final Path path = new Path();
		private Bitmap bitmap;
		private Canvas bitmapCanvas;
		private boolean erasing;

		DrawingView(Context context, Bitmap initialDrawing) {
			super(context);
			this.initialDrawing = initialDrawing;
			// blur mask filters are drawn only in software
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			penPaint.setAntiAlias(true);
			penPaint.setColor(Color.BLACK);
			penPaint.setStyle(Paint.Style.STROKE);
			penPaint.setStrokeJoin(Paint.Join.ROUND);
			penPaint.setStrokeCap(Paint.Cap.ROUND);
			penPaint.setStrokeWidth(4 * BaseApplication.density);
			eraserPaint.set(penPaint);
			eraserPaint.setColor(Color.WHITE);
			eraserPaint.setStrokeWidth(24 * BaseApplication.density);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (bitmap != null) {
				return;
			}
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.drawColor(Color.WHITE);
			if (initialDrawing != null) {
				float scale = Math.min((float) w / initialDrawing.getWidth(), (float) h / initialDrawing.getHeight());
				float left = (w - initialDrawing.getWidth() * scale) / 2;
				float top = (h - initialDrawing.getHeight() * scale) / 2;
				bitmapCanvas.drawBitmap(initialDrawing, null,
						new RectF(left, top, left + initialDrawing.getWidth() * scale, top + initialDrawing.getHeight() * scale), null);
			}
		}

		void setBlurStyle(BlurMaskFilter.Blur style) {
			penPaint.setMaskFilter(style == null ? null : new BlurMaskFilter(3 * BaseApplication.density, style));
		}

		void setErasing(boolean erasing) {
			this.erasing = erasing;
		}

		void clear() {
			bitmapCanvas.drawColor(Color.WHITE);
			invalidate();
		}

		Bitmap getBitmap() {
			return bitmap;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.drawPath(path, erasing ? eraserPaint : penPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					path.reset();
					path.moveTo(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					path.lineTo(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:
					path.lineTo(event.getX(), event.getY());
					bitmapCanvas.drawPath(path, erasing ? eraserPaint : penPaint);
					path.reset();
					break;
				default:
					return true;
			}
			invalidate();
			return true;
		}
	}
}
