/*
 * A square tile showing a message icon above a one-line count. The count is read from
 * MessageDataSource once at creation and then every minute. While any message is new, the title
 * shows the formatted unread count. Otherwise it shows the total number stored, or nothing when
 * the table is empty.
 */
package talvirel.shahdoost.library;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.R;
import talvirel.shahdoost.data.MessageDataSource;
import talvirel.shahdoost.model.Message;

public class MessageBlock extends LinearLayout
{
	private TextView tvTitle;

	/**
	 * Field initializers like this run after the LinearLayout constructor returns, so resources
	 * are already available here.
	 */
	private int tileSize = getResources().getDimensionPixelSize(R.dimen.tile_size);

	private Handler checkMessageHandler = new Handler();
	private MessageDataSource messageDataSource;

	public MessageBlock(Context context)
	{
		super(context);
		// The data source is created before preparing, which posts the runner that reads from it.
		messageDataSource = new MessageDataSource(context);
		preparing();
	}

	public MessageBlock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		messageDataSource = new MessageDataSource(context);
		preparing();
	}

	private void preparing()
	{
		setOrientation(LinearLayout.VERTICAL);
		// With a weight sum of 3, the icon takes two thirds of the tile's height and the title one
		// third.
		setWeightSum(3f);
		setBackgroundColor(getResources().getColor(R.color.gray));
		setLayoutParams(new LayoutParams(tileSize, tileSize));

		ImageView ivIcon = new ImageView(getContext());
		ivIcon.setImageResource(R.drawable.ic_message);
		addView(ivIcon, 0);
		ivIcon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 2f));

		tvTitle = new TextView(getContext());
		tvTitle.setId(R.id.tvTitle);
		tvTitle.setGravity(Gravity.RIGHT | Gravity.CENTER);
		tvTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		tvTitle.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
		tvTitle.setTextColor(getResources().getColor(R.color.white));
		addView(tvTitle, 1);

		checkMessageHandler.post(checkMessageRunner);
	}

	/**
	 * Declared after preparing, but as a field initializer it is set before either constructor
	 * body posts it.
	 */
	private Runnable checkMessageRunner = new Runnable()
	{
		@Override
		public void run()
		{
			int newMessageCount = messageDataSource.getUnreadMessageCount();
			if (newMessageCount > 0)
			{
				// For example, 3 unread messages fill the new_message format with 3.
				String newTitle = String.format(MessageBlock.this.getContext().getString(R.string.new_message), newMessageCount);
				tvTitle.setText(newTitle);
			}
			else
			{
				// With no unread messages, the total is shown as a bare number, so 5 stored
				// messages give "5".
				List<Message> messageList = messageDataSource.getAllMessage();

				if (messageList != null && messageList.size() > 0)
				{
					tvTitle.setText(String.valueOf(messageList.size()));
				}
				else
				{
					tvTitle.setText("");
				}
			}

			// The runnable reposts itself every minute until the tile leaves its window. Each tick
			// opens and closes the database on the main thread.
			checkMessageHandler.postDelayed(checkMessageRunner, ApplicationProvider.TIME_ONE_MINUTE);
		}
	};

	@Override
	protected void onDetachedFromWindow()
	{
		checkMessageHandler.removeCallbacks(checkMessageRunner);
		super.onDetachedFromWindow();
	}

}
