/*
 * Builds a horizontal row of three coloured tiles for one priced item: a square tile on the left
 * showing the change since the previous price, a stretching middle tile with the price and item
 * title, and a square tile on the right with an icon and the row-mode title. Every constructor
 * except the XML one in edit mode ends in Preparing, which picks colour, icon and title from the
 * row mode and creates all child views. setPrice() asks ApplicationProvider for the price stored
 * under itemPropertyName and hands it to the private setPrice. That method animates the new price
 * in and works out the change against lastPrice, the only state kept between updates.
 */
package talvirel.shahdoost.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.R;

public class PriceItemRow extends LinearLayout {

	private String rowTitle;
	/**
	 * Holds a colour resource ID, not a colour value; Preparing resolves it with getColor for each
	 * tile background.
	 */
	private int baseColor = 0;
	private int iconID = 0;

	/**
	 * Field initialisers run after super() and before any constructor body, so these pixel sizes
	 * are ready when Preparing lays out the tiles.
	 */
	private int tileSize = getResources().getDimensionPixelSize(
			R.dimen.tile_size);
	private int tilePadding = getResources().getDimensionPixelSize(
			R.dimen.tile_padding);
	private int blockPadding = getResources().getDimensionPixelSize(
			R.dimen.default_padding);
	private ApplicationProvider appProvider;
	private TextView tvItemTitle;
	private TextSwitcher tsShowChange;
	private TextSwitcher tsPrice;

	/**
	 * Key handed to ApplicationProvider.getItemPrice by setPrice(); it comes from the
	 * itemPropertyName XML attribute or from setItemPropertyName.
	 */
	private String itemPropertyName;

	/**
	 * Last numeric price shown. 0.0 marks that no price has been shown yet, so the first price
	 * gives a change of zero.
	 */
	private Double lastPrice = 0.0;

	/**
	 * A row built in code with this constructor uses mode 0, the blue coin look.
	 */
	public PriceItemRow(Context context) {
		super(context);
		Preparing(0);
	}

	public PriceItemRow(Context context, int rowMode) {
		super(context);
		Preparing(rowMode);
	}

	/**
	 * XML constructor. The styled attributes give the row mode and the property name used to look
	 * up the price. In layout preview (edit mode) nothing is built, so the row stays empty.
	 */
	public PriceItemRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
					R.styleable.priceItemRow, 0, 0);
			int rowMode = styledAttrs.getInt(R.styleable.priceItemRow_rowType, 0);
			itemPropertyName = styledAttrs.getString(R.styleable.priceItemRow_itemPropertyName);
			styledAttrs.recycle();
			Preparing(rowMode);
		}
	}

	public void setItemPropertyName(String propertyName) {
		itemPropertyName = propertyName;
	}

	/**
	 * Must run exactly once per row, since it appends the three tiles with addView and sets the
	 * TextSwitcher factories, which the later update methods rely on.
	 */
	private void Preparing(int rowMode) {
		setOrientation(HORIZONTAL);
		appProvider = new ApplicationProvider(getContext());
		// Modes 0 and 1 share the coin_gold title and differ only in colour and icon. Any value
		// other than 0, 1 or 2 falls back to mode 1's look.
		switch (rowMode) {
		case 0:
			baseColor = R.color.blue;
			iconID = R.drawable.ic_coin;
			rowTitle = getResources().getString(R.string.coin_gold);
			break;
		case 1:
			baseColor = R.color.yellow;
			iconID = R.drawable.ic_gold;
			rowTitle = getResources().getString(R.string.coin_gold);
			break;
		case 2:
			baseColor = R.color.green;
			iconID = R.drawable.ic_currency;
			rowTitle = getResources().getString(R.string.currency);
			break;
		default:
			baseColor = R.color.yellow;
			iconID = R.drawable.ic_gold;
			rowTitle = getResources().getString(R.string.coin_gold);
			break;
		}
		LinearLayout llShowChange = new LinearLayout(getContext());
		llShowChange.setOrientation(VERTICAL);
		// Weight sum 3 with children of weight 2 and 1 gives the value two thirds of the tile
		// height and the label one third; with 90 px of inner height the switcher gets 60 px and
		// the label 30 px.
		llShowChange.setWeightSum(3);
		llShowChange.setBackgroundColor(getResources().getColor(baseColor));
		llShowChange.setLayoutParams(new LinearLayout.LayoutParams(tileSize,
				tileSize));
		llShowChange.setPadding(tilePadding, tilePadding, tilePadding,
				tilePadding);
		addView(llShowChange);

		tsShowChange = new TextSwitcher(getContext());
		llShowChange.addView(tsShowChange, 0);
		tsShowChange.setInAnimation(getContext(), R.anim.fade_in);
		tsShowChange.setOutAnimation(getContext(), R.anim.fade_out);
		tsShowChange.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));
		// ViewSwitcher asks the factory for both of its TextViews while setFactory runs, so the
		// shown view and the next view share this small, centred, white style.
		tsShowChange.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				TextView tvFactor = new TextView(getContext());
				tvFactor.setTextAppearance(getContext(),
						android.R.style.TextAppearance_Small);
				tvFactor.setTextColor(getResources().getColor(
						android.R.color.white));
				tvFactor.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
				tvFactor.setLayoutParams(params);
				return tvFactor;
			}
		});
		// The change tile shows 0 until the first price arrives.
		tsShowChange.setText("0");

		TextView tvChangeTitle = new TextView(getContext());
		llShowChange.addView(tvChangeTitle, 1);
		tvChangeTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvChangeTitle.setText(R.string.changes);
		tvChangeTitle.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		tvChangeTitle.setTextAppearance(getContext(),
				android.R.style.TextAppearance_Small);
		tvChangeTitle.setTextColor(getResources().getColor(R.color.white));

		LinearLayout llPrice = new LinearLayout(getContext());
		llPrice.setOrientation(VERTICAL);
		llPrice.setWeightSum(3);
		llPrice.setBackgroundColor(getResources().getColor(baseColor));
		// Width 0 with weight 1 lets the price tile take all the width left after the two square
		// tiles, minus blockPadding on each side.
		LinearLayout.LayoutParams layoutPrice = new LayoutParams(0, tileSize, 1);
		layoutPrice.leftMargin = blockPadding;
		layoutPrice.rightMargin = blockPadding;
		llPrice.setLayoutParams(layoutPrice);
		llPrice.setPadding(tilePadding, tilePadding, tilePadding, tilePadding);
		addView(llPrice);

		tsPrice = new TextSwitcher(getContext());
		llPrice.addView(tsPrice, 0);
		// Unlike the fading change value, prices slide in from the left, and the factory below
		// gives them large, left-aligned text.
		tsPrice.setInAnimation(getContext(), R.anim.slide_in_left);
		tsPrice.setOutAnimation(getContext(), R.anim.slide_out_left);
		tsPrice.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));
		tsPrice.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				TextView tvFactor = new TextView(getContext());
				tvFactor.setTextAppearance(getContext(),
						android.R.style.TextAppearance_Large);
				tvFactor.setTextColor(getResources().getColor(
						android.R.color.white));
				tvFactor.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
				tvFactor.setLayoutParams(params);
				return tvFactor;
			}
		});
		tsPrice.setText("0");

		tvItemTitle = new TextView(getContext());
		llPrice.addView(tvItemTitle, 1);
		tvItemTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Placeholder text until setItemTitle replaces it.
		tvItemTitle.setText(R.string.app_name);
		tvItemTitle.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		tvItemTitle.setTextAppearance(getContext(),
				android.R.style.TextAppearance_Small);
		tvItemTitle.setTextColor(getResources().getColor(R.color.white));

		LinearLayout llIcon = new LinearLayout(getContext());
		llIcon.setOrientation(VERTICAL);
		llIcon.setWeightSum(3);
		llIcon.setBackgroundColor(getResources().getColor(baseColor));
		llIcon.setLayoutParams(new LinearLayout.LayoutParams(tileSize, tileSize));
		llIcon.setPadding(tilePadding, tilePadding, tilePadding, tilePadding);
		addView(llIcon);

		ImageView ivIcon = new ImageView(getContext());
		ivIcon.setImageResource(iconID);
		llIcon.addView(ivIcon, 0);
		ivIcon.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 2));

		TextView tvTitle = new TextView(getContext());
		tvTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvTitle.setText(rowTitle);
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		tvTitle.setTextAppearance(getContext(),
				android.R.style.TextAppearance_Small);
		tvTitle.setTextColor(getResources().getColor(R.color.white));

		// Added at index 1, so the title sits below the icon in the lower third of the tile.
		llIcon.addView(tvTitle, 1);

	}

	/**
	 * tvItemTitle exists only after Preparing, so this needs a row built outside edit mode.
	 */
	public void setItemTitle(String title) {
		tvItemTitle.setText(title);
	}

	/**
	 * Fetches the current price text for itemPropertyName and shows it only if it differs from the
	 * last one.
	 */
	public void setPrice() {
		String newValue = appProvider.getItemPrice(itemPropertyName);
		setPrice(newValue);
	}

	private void setPrice(String price) {
		// Skips empty text and a price equal to the last one, so polling with an unchanged value
		// starts no animation. Commas are stripped before parsing, so "1,250" compares as 1250.0;
		// text that is still not a number makes Double.valueOf throw NumberFormatException. While
		// lastPrice is 0.0, a price of "0" is skipped too.
		if (price.length() > 0 && !lastPrice.equals(
				Double.valueOf(price.replace(",", "")))) {
			Log.i("setPrice", itemPropertyName + "|" + lastPrice + "|"
					+ Double.valueOf(price.replace(",", "")));
			// The original text, commas included, is what the user sees; only the comparison uses
			// the parsed number.
			tsPrice.setText(price);
			Double newPrice = Double.valueOf(price.replace(",", ""));
			// On the first price lastPrice takes the new value, so the change below is 0.0 and
			// shows as "0.00" in white.
			if (lastPrice == 0.0)
				lastPrice = newPrice;
			// Example: lastPrice 1250.0 and a new 1300.0 give 50.0, shown as "+ 50.00"; a new
			// 1200.0 gives -50.0, shown as "-50.00" because the minus comes from the number
			// itself.
			Double differentPrice = newPrice - lastPrice;
			String changePrice;

			// Only positive changes get an explicit "+ " prefix. String.format uses the default
			// locale, so the decimal separator follows it.
			if (differentPrice > 0.0)
				changePrice = String.format("+ %.2f", differentPrice);
			else
				changePrice = String.format("%.2f", differentPrice);

			// Recolours the TextView that setText fills and shows next by the sign of the change.
			// White means no change.
			if (differentPrice > 0.0) {
				((TextView) tsShowChange.getNextView()).setTextColor(getResources()
						.getColor(R.color.change_plus));
			}
			else if (differentPrice < 0.0) {
				((TextView) tsShowChange.getNextView()).setTextColor(getResources()
						.getColor(R.color.change_minus));
			}
			else {
				((TextView) tsShowChange.getNextView()).setTextColor(getResources()
						.getColor(R.color.white));
			}
			// Updated only after the difference is taken, so the next call compares against this
			// price.
			lastPrice = newPrice;
			// Called after the recolouring because setText fills the next view, which was just
			// coloured, and then swaps it in.
			tsShowChange.setText(changePrice);
		}

	}

}
