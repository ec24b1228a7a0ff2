/*
 * An image switcher tile that shows two logos in turn, sliding each new one in from the left every
 * TIME_FAST. startSwitching sets the look and the ImageView factory, then posts switchRunner to
 * the view's handler. The runner flips currentImageID and reposts itself.
 */
package talvirel.shahdoost.library;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.R;

/**
 * Alternates two logos through a handler loop. The loop starts in the constructor and is removed
 * when the view leaves its window.
 */
public class LogoSwitcher extends ImageSwitcher
{
	private Handler switchHandler = new Handler();
	/**
	 * Zero matches neither logo, so the first tick shows logo_zarrin, then logo_tala, and so on.
	 */
	private int currentImageID = 0;

	public LogoSwitcher(Context context)
	{
		super(context);

		startSwitching();
	}

	public LogoSwitcher(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		startSwitching();
	}

	public void startSwitching()
	{
		setBackgroundColor(getResources().getColor(R.color.gray));
		setInAnimation(getContext(), R.anim.slide_in_left);
		setOutAnimation(getContext(), R.anim.slide_out_right);
		int padding = (int) getResources().getDimension(R.dimen.tile_padding);
		setPadding(padding, padding, padding, padding);
		// The switcher needs views from this factory before the runner's first setImageResource.
		// Posting the runner instead of calling it directly keeps that order.
		setFactory(new ViewSwitcher.ViewFactory()
		{

			@Override
			public View makeView()
			{
				ImageView ivLogo = new ImageView(getContext());
				ivLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				return ivLogo;
			}
		});

		switchHandler.post(switchRunner);
	}

	/**
	 * Field initializers run before the constructor body, so switchRunner already exists when the
	 * constructors call startSwitching.
	 */
	private Runnable switchRunner = new Runnable()
	{
		@Override
		public void run()
		{
			if (currentImageID == R.drawable.logo_zarrin)
			{
				LogoSwitcher.this.setImageResource(R.drawable.logo_tala);
				currentImageID = R.drawable.logo_tala;
			}
			else
			{
				LogoSwitcher.this.setImageResource(R.drawable.logo_zarrin);
				currentImageID = R.drawable.logo_zarrin;
			}

			switchHandler.postDelayed(switchRunner, ApplicationProvider.TIME_FAST);
		}
	};

	@Override
	protected void onDetachedFromWindow()
	{
		// Once the callbacks are removed, the logo stays on its last image unless startSwitching
		// is called again.
		switchHandler.removeCallbacks(switchRunner);
		super.onDetachedFromWindow();
	}
}
