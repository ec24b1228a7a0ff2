/*
 * A horizontal row holding an orange block that cycles news headlines, next to a square news icon
 * tile. Tapping anywhere on the row opens a fixed web address in the browser. On every tick,
 * switchRunner rereads the headline list from ApplicationProvider, shows the next title with a
 * push animation and waits TIME_SLOW. While the list is empty, it retries after TIME_FAST.
 * Preparing builds both blocks and starts the loop.
 */
package talvirel.shahdoost.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;
import java.util.Vector;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.R;

public class NewsRow extends LinearLayout
{
	private TextSwitcher tsNews;

	/**
	 * Field initializers run after the LinearLayout constructor, so these resource lookups and the
	 * getContext call below already work when Preparing runs.
	 */
	private int tileSize = getResources().getDimensionPixelSize(R.dimen.tile_size);
	private int tilePadding = getResources().getDimensionPixelSize(R.dimen.tile_padding);
	private int blockPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);

	/**
	 * Index of the next title to show. It can point past the end after the list shrinks, and
	 * switchRunner wraps it back.
	 */
	private int currentTitleIndex = 0;
	private List<String> newsTitleList = new Vector<String>();

	private Handler switchHandler = new Handler();
	private ApplicationProvider appProvider = new ApplicationProvider(getContext());

	public NewsRow(Context context)
	{
		super(context);
		Preparing();
	}

	public NewsRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Preparing();
	}

	private void Preparing()
	{
		setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout llPrice = new LinearLayout(getContext());
		llPrice.setOrientation(LinearLayout.VERTICAL);
		llPrice.setBackgroundColor(getResources().getColor(R.color.orange));
		// Width 0 with weight 1 lets the news block take all the width left over by the fixed-size
		// icon tile that follows it, with blockPadding between the two.
		LayoutParams layoutPrice = new LayoutParams(0, tileSize, 1);
		layoutPrice.rightMargin = blockPadding;
		llPrice.setLayoutParams(layoutPrice);
		llPrice.setPadding(tilePadding, tilePadding, tilePadding, tilePadding);
		addView(llPrice);

		// The listener is on the whole row, so a tap on either block sends an ACTION_VIEW intent
		// for the web address.
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				final String url = "http://tala.ir";

				Intent iOpenBrowser = new Intent(Intent.ACTION_VIEW);
				iOpenBrowser.setData(Uri.parse(url));
				getContext().startActivity(iOpenBrowser);
			}
		});

		tsNews = new TextSwitcher(getContext());
		llPrice.addView(tsNews, 0);

		tsNews.setInAnimation(this.getContext(), R.anim.push_up_in);
		tsNews.setOutAnimation(this.getContext(), R.anim.push_down_out_no_alpha);
		// As the only weighted child of llPrice, which has no weight sum set, the switcher fills
		// the block's full height whatever its weight value.
		tsNews.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 2f));
		// The factory supplies the two TextViews the switcher alternates between. setText writes
		// into the hidden one and animates it in.
		tsNews.setFactory(new ViewSwitcher.ViewFactory()
		{
			@Override
			public View makeView()
			{
				TextView tvFactor = new TextView(getContext());
				tvFactor.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
				tvFactor.setTextColor(getResources().getColor(android.R.color.white));
				tvFactor.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

				tvFactor.setLayoutParams(params);
				return tvFactor;
			}
		});

		LinearLayout llIcon = new LinearLayout(getContext());
		llIcon.setOrientation(LinearLayout.VERTICAL);
		// The icon takes two of three height parts and the News label takes one.
		llIcon.setWeightSum(3f);
		llIcon.setBackgroundColor(getResources().getColor(R.color.orange));
		llIcon.setLayoutParams(new LayoutParams(tileSize, tileSize));
		llIcon.setPadding(tilePadding, tilePadding, tilePadding, tilePadding);
		addView(llIcon);

		ImageView ivIcon = new ImageView(getContext());
		ivIcon.setImageResource(R.drawable.ic_news);
		llIcon.addView(ivIcon, 0);
		ivIcon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 2f));

		TextView tvTitle = new TextView(getContext());
		tvTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvTitle.setText(R.string.news);
		tvTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		tvTitle.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		tvTitle.setTextColor(getResources().getColor(R.color.white));
		llIcon.addView(tvTitle, 1);

		// The first title appears as soon as the main looper is free. The loop is removed when the
		// row leaves its window.
		switchHandler.post(switchRunner);
	}

	private Runnable switchRunner = new Runnable()
	{
		@Override
		public void run()
		{
			// Rereading the list on each tick picks up headlines stored after a fetch, with no
			// other signal reaching this view.
			newsTitleList = appProvider.getNews();

			// Wraps the index once it passes the end; with three titles, index 3 goes back to 0.
			// An empty list also resets the index to 0, so display restarts from the first title.
			if (currentTitleIndex >= newsTitleList.size())
			{
				currentTitleIndex = 0;
			}

			if (newsTitleList.size() > 0)
			{
				String newTitle = newsTitleList.get(currentTitleIndex);

				tsNews.setText(newTitle);

				currentTitleIndex++;

				// A shown title stays on screen for TIME_SLOW before the next one appears.
				switchHandler.postDelayed(switchRunner, ApplicationProvider.TIME_SLOW);
			}
			else
			{
				// While no headlines are stored, the row stays blank and checks again after
				// TIME_FAST.
				switchHandler.postDelayed(switchRunner, ApplicationProvider.TIME_FAST);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow()
	{
		// After the callbacks are removed the headlines stop changing, and nothing here restarts
		// the loop if the row is attached again.
		switchHandler.removeCallbacks(switchRunner);
		super.onDetachedFromWindow();
	}
}
