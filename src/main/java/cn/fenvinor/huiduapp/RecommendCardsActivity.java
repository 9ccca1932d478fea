/*
 * Shows a list of recommended controller cards passed in through the starting Intent's extras,
 * together with the requested color level, model size, hub type and screen size. onCreate reads
 * those extras, sets the header icon and label for the color level, orders the cards with
 * getSortList and hands them to RecommendAdapter. The adapter builds each row from
 * getResourceIdByCardTypeName, a computed size line, and icon strips for interfaces and hubs. The
 * fields filled in onCreate are the shared state the adapter reads while rows are drawn. Only at
 * color level 0x100 does tapping a row return that card to the caller through RESULT_CODE and
 * close the screen.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.modelselection.SimpleColorCardsFiltrateHelper;
import cn.fenvinor.huiduapp.modelselection.selectionmodel.SelectionCard;
import cn.fenvinor.huiduapp.modelselection.selectionmodel.SelectionHub;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecommendCardsActivity extends Activity implements View.OnClickListener {

	/**
	 * Model width and height from the extras; the width is the step that recommended widths are
	 * rounded down to.
	 */
	private int mModelWidth;
	private int mModelHeight;
	private int mScreenHeight;
	/**
	 * Hub type of the model; at color level 2 it is mapped to a number for the helper: "08" gives
	 * 1, "75" or "other" gives 2, anything else gives 0.
	 */
	private String mHub;
	/**
	 * Color level from the extras, default 0. Levels 0, 1 and 2 pick header assets and divide the
	 * pixel budget by level + 1, while 0x100 switches to the unsorted, selectable mode.
	 */
	private int mColorLevel;
	private List<SelectionCard> mRecommends;
	/**
	 * Name of the card to flag with the txtRecommend label; rows match it by exact, case-sensitive
	 * equality.
	 */
	private String recommendCardName;
	private BaseAdapter mAdapter;
	private ListView mRecommendListView;
	/**
	 * Result code the caller receives when a row is tapped at level 0x100, with the chosen card
	 * under the "recommend" extra.
	 */
	public static final int RESULT_CODE = 0x0119;
	/**
	 * Hub icon frame size and interface icon spacing in pixels, converted from dp in onCreate.
	 */
	private int mHubImageWidth;
	private int mHubImageHeight;
	private int mSpace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LangHelper.initLanguage(this);

		setContentView(R.layout.activity_recommend_cards);

		SystemBarHelper.integrationStatusBar(this);

		// The + 0.5 rounds to nearest before the int cast truncates, e.g. density 1.5 gives 5 *
		// 1.5 + 0.5 = 8.0, so 8 px spacing, and 26 * 1.5 + 0.5 = 39.5, so 39 px hub frames.
		float density = getResources().getDisplayMetrics().density;
		mSpace = (int) (5.0f * density + 0.5);
		mHubImageWidth = (int) (26.0f * density + 0.5);
		mHubImageHeight = (int) (26.0f * density + 0.5);

		Bundle bundle = this.getIntent().getExtras();

		// Without extras the screen keeps its layout defaults and no adapter is attached, because
		// everything below depends on the extras.
		if (bundle == null) {
			return;
		}

		// Color level card type.
		mColorLevel = bundle.getInt("color_level", 0);

		// Any level other than these four leaves the layout's default icon and label.
		switch (mColorLevel) {
		case 0:
			((ImageView) this.findViewById(R.id.colorLevel))
					.setImageResource(R.drawable.model_selection_simple);
			((TextView) this.findViewById(R.id.cardType)).setText(getResources().getString(R.string.simple_color));
			break;
		case 1:
			((ImageView) this.findViewById(R.id.colorLevel))
					.setImageResource(R.drawable.model_selection_double);
			((TextView) this.findViewById(R.id.cardType)).setText(getResources().getString(R.string.double_color));
			break;
		case 2:
			((ImageView) this.findViewById(R.id.colorLevel))
					.setImageResource(R.drawable.model_selection_three);
			((TextView) this.findViewById(R.id.cardType)).setText(getResources().getString(R.string.colorful));
			break;
		case 0x100:
			((ImageView) this.findViewById(R.id.colorLevel))
					.setImageResource(R.drawable.model_selection_tag);
			((TextView) this.findViewById(R.id.cardType)).setText(getResources().getString(R.string.device_FullColor));
			break;
		default:
			break;
		}

		// Model width and height.
		mModelWidth = bundle.getInt("model_width");
		mModelHeight = bundle.getInt("model_height");

		// hub.
		mHub = bundle.getString("hub");

		// Card size
		int width = bundle.getInt("screen_width", 0);
		// mScreenHeight is kept because every row divides by it and prints it; the width is only
		// shown in the header.
		mScreenHeight = bundle.getInt("screen_height", 0);
		((TextView) this.findViewById(R.id.cardSize)).setText(width + " * "
				+ mScreenHeight);

		// The best models.
		recommendCardName = bundle.getString("recommend_card_name");

		// The extra must hold a Serializable List of SelectionCard; a missing or empty extra
		// yields an empty list from getSortList.
		List<SelectionCard> recommends = (List<SelectionCard>) bundle
				.getSerializable("more_recommends");

		// Sorting must come after mColorLevel is read, because getSortList skips sorting at level
		// 0x100.
		mRecommends = getSortList(recommends);

		mRecommendListView = (ListView) findViewById(R.id.simpleRecommendList);

		mAdapter = new RecommendAdapter();
		mRecommendListView.setAdapter(mAdapter);

		mRecommendListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
						// At other levels taps do nothing, so the list is display-only. The
						// position indexes mRecommends directly, matching the adapter, whose
						// getItem reads the same list.
						if (mColorLevel == 0x100) {
							Intent mIntent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("recommend", (Serializable)mRecommends.get(position));
							mIntent.putExtras(mBundle);
							RecommendCardsActivity.this.setResult(RESULT_CODE, mIntent);
							RecommendCardsActivity.this.finish();
						}
					}
				});

		this.findViewById(R.id.btn_go_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Only the back button is registered with this listener; it closes the screen through the
		// overridden finish, so the slide-out animation plays.
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Get resource id by card type name/
	 * 
	 * @param cardTypeName
	 *            the card type name.
	 */
	private int getResourceIdByCardTypeName(String cardTypeName) {
		// Maps a card type name to its picture by exact, case-sensitive match. U62 and U62N share
		// one image, A601 to A603 share a60, and E66 and any unlisted name fall back to
		// hd_default. The name must not be null, since a switch on a null String throws
		// NullPointerException.
		int resourceId = R.drawable.hd_default;
		switch (cardTypeName) {
		case "S65":
			resourceId = R.drawable.hd_s65;
			break;

		case "S64":
			resourceId = R.drawable.hd_s64;
			break;

		case "S63":
			resourceId = R.drawable.hd_s63;
			break;

		case "S62":
			resourceId = R.drawable.hd_s62;
			break;

        case "S66A":
            resourceId = R.drawable.hd_s66a;
            break;
		case "S61":
			resourceId = R.drawable.hd_s61;
			break;

		case "U6B":
			resourceId = R.drawable.hd_u6b;
			break;
		case "U6A":
			resourceId = R.drawable.hd_u6a;
			break;
		case "U64":
			resourceId = R.drawable.hd_u64;
			break;

		case "U63":
			resourceId = R.drawable.hd_u63;
			break;

		case "U62":
		case "U62N":
			resourceId = R.drawable.hd_u62;
			break;

		case "U61":
			resourceId = R.drawable.hd_u61;
			break;

		case "U60":
			resourceId = R.drawable.hd_u60;
			break;

		case "U60PLUS":
			resourceId = R.drawable.hd_u60plus;
			break;

		case "U62PLUS":
			resourceId = R.drawable.hd_u62plus;
			break;

		case "E66A":
            resourceId = R.drawable.hd_e66a;
            break;
        case "E66":
			resourceId = R.drawable.hd_default;
			break;

		case "E65":
			resourceId = R.drawable.hd_e65;
			break;

		case "E64":
			resourceId = R.drawable.hd_e64;
			break;

		case "E63":
			resourceId = R.drawable.hd_e63;
			break;

		case "E62":
			resourceId = R.drawable.hd_e62;
			break;

		case "E62PLUS":
			resourceId = R.drawable.hd_e62plus;
			break;

		case "E61":
			resourceId = R.drawable.hd_e61;
			break;

		case "W64":
			resourceId = R.drawable.hd_w64;
			break;

		case "W63":
			resourceId = R.drawable.hd_w63;
			break;

		case "W62":
			resourceId = R.drawable.hd_w62;
			break;

		case "W61":
			resourceId = R.drawable.hd_w61;
			break;

        case "W60":
			resourceId = R.drawable.hd_w60;
			break;

        case "U60-75":
            resourceId = R.drawable.hd_u60_75;
            break;

		case "A601":
		case "A602":
		case "A603":
			resourceId = R.drawable.a60;
			break;

		case "A30":
			resourceId = R.drawable.a30;
			break;

		case "A30+":
			resourceId = R.drawable.a30plus;
			break;

		case "C10":
			resourceId = R.drawable.c10;
			break;

		case "C30":
			resourceId = R.drawable.c30;
			break;

		case "D10":
			resourceId = R.drawable.d10;
			break;

		case "D20":
			resourceId = R.drawable.d20;
			break;

		case "D30":
			resourceId = R.drawable.d30;
			break;

		default:
			resourceId = R.drawable.hd_default;
			break;
		}
		return resourceId;
	}

	/**
	 * Override the finish method, add the animate.
	 */
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the left-enter/right-exit animation replaces the default
		// transition on every exit, both the back button and a row selection.
		overridePendingTransition(R.anim.enter_from_left,
				R.anim.exit_to_right);
	}

	/**
	 * Sort the recommend cards list.
	 */
	private List<SelectionCard> getSortList(List<SelectionCard> source) {
		// Returns a new list: cards grouped U, S, E, W, then all others, each of the four groups
		// in ascending pixels. Collections.sort is stable, so cards with equal pixels keep their
		// input order. Example: [U62 200, S64 100, X1 50, U60 100] becomes [U60 100, U62 200, S64
		// 100, X1 50]. Null or empty input gives an empty list, and at level 0x100 the source list
		// itself is returned unchanged.
		List<SelectionCard> resultList = new ArrayList<SelectionCard>();

		if (source != null && source.size() > 0) {

			if (mColorLevel == 0x100) {
				return source;
			}

			List<SelectionCard> uList = new ArrayList<SelectionCard>();
			List<SelectionCard> sList = new ArrayList<SelectionCard>();
			List<SelectionCard> eList = new ArrayList<SelectionCard>();
			List<SelectionCard> wList = new ArrayList<SelectionCard>();
			List<SelectionCard> otherList = new ArrayList<SelectionCard>();

			// Each name goes into exactly one group, chosen by its first letter U, S, E or W. A
			// name starting with none of them is listed after the four groups, in input order.
			for (int i = 0, size = source.size(); i < size; i++) {
				SelectionCard card = source.get(i);
				if (card.cardTypeName.startsWith("U")) {
					uList.add(card);
				} else if (card.cardTypeName.startsWith("S")) {
					sList.add(card);
				} else if (card.cardTypeName.startsWith("E")) {
					eList.add(card);
				} else if (card.cardTypeName.startsWith("W")) {
					wList.add(card);
				} else {
					otherList.add(card);
				}
			}

			if (uList != null && uList.size() > 0) {
				Collections.sort(uList, new Comparator<SelectionCard>() {
					@Override
                    public int compare(SelectionCard o1, SelectionCard o2) {
						return Integer.valueOf(o1.pixels).compareTo(o2.pixels);
					}
				});

				resultList.addAll(uList);
			}

			if (sList != null && sList.size() > 0) {
				Collections.sort(sList, new Comparator<SelectionCard>() {
					@Override
                    public int compare(SelectionCard o1, SelectionCard o2) {
						return Integer.valueOf(o1.pixels).compareTo(o2.pixels);
					}
				});

				resultList.addAll(sList);
			}

			if (eList != null && eList.size() > 0) {
				Collections.sort(eList, new Comparator<SelectionCard>() {
					@Override
                    public int compare(SelectionCard o1, SelectionCard o2) {
						return Integer.valueOf(o1.pixels).compareTo(o2.pixels);
					}
				});

				resultList.addAll(eList);
			}

			if (wList != null && wList.size() > 0) {
				Collections.sort(wList, new Comparator<SelectionCard>() {
					@Override
                    public int compare(SelectionCard o1, SelectionCard o2) {
						return Integer.valueOf(o1.pixels).compareTo(o2.pixels);
					}
				});

				resultList.addAll(wList);
			}

			resultList.addAll(otherList);
		}

		return resultList;
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class HolderView {
		public TextView txtRecommend;
		public TextView cardType;
		public TextView proposalSize;
		public LinearLayout cardInterface;
		public LinearLayout cardHubs;
		public ImageView cardPicture;
	}

	/**
	 * Adapter over mRecommends whose item ids are simply positions. getView rebuilds every dynamic
	 * part of a row each time, because a recycled view keeps the previous card's state.
	 */
	private class RecommendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecommends.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecommends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				LayoutInflater layoutInflater = getLayoutInflater();
				// Inflated with a null parent, so the root layout parameters of the item layout
				// are not resolved against the ListView.
				convertView = layoutInflater.inflate(
						R.layout.simple_color_recommends_item, null);

				holderView.cardType = (TextView) convertView
						.findViewById(R.id.cardType);
				holderView.proposalSize = (TextView) convertView
						.findViewById(R.id.proposalSize);

				holderView.txtRecommend = (TextView) convertView
						.findViewById(R.id.txtRecommend);

				holderView.cardInterface = (LinearLayout) convertView
						.findViewById(R.id.cardInterface);

				holderView.cardHubs = (LinearLayout) convertView
						.findViewById(R.id.cardHubs);

				holderView.cardPicture = (ImageView) convertView
						.findViewById(R.id.cardPicture);

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			SelectionCard card = (SelectionCard) getItem(position);

			// recommendCardName may be null; equals then returns false and the label stays hidden.
			if (card.cardTypeName.equals(recommendCardName)) {
				holderView.txtRecommend.setVisibility(View.VISIBLE);
			} else {
				holderView.txtRecommend.setVisibility(View.GONE);
			}

			int imageSourceId = getResourceIdByCardTypeName(card.cardTypeName);

			holderView.cardPicture.setImageResource(imageSourceId);

			holderView.cardType.setText(card.cardTypeName);

			int recommendWidth = 0, proposalWidth = 0, recommendHeight = 0;

			if (mColorLevel == 0x100) {
				// At level 0x100 the width is pixels / screen height, capped at maxWidth and
				// rounded down to a multiple of mModelWidth, while the proposal shows the card's
				// bestWidth and bestHeight.
				recommendWidth = card.pixels / mScreenHeight;
				if (recommendWidth > card.maxWidth) {
					recommendWidth = card.maxWidth;
				}

				if (recommendWidth % mModelWidth != 0) {
					recommendWidth = recommendWidth - recommendWidth
							% mModelWidth;
				}

				proposalWidth = card.bestWidth;
				recommendHeight = card.bestHeight;

			} else {
				// Example at level 1 with pixels 2,000,000 and screen height 128: 2,000,000 / 2 /
				// 128 = 7812 by integer division. With maxWidth 5000 it is capped to 5000, and
				// with model width 32 the remainder 8 is removed, giving 4992.
				recommendWidth = card.pixels / (mColorLevel + 1) / mScreenHeight;
				if (recommendWidth > card.maxWidth) {
					recommendWidth = card.maxWidth;
				}

				if (recommendWidth % mModelWidth != 0) {
					recommendWidth = recommendWidth - recommendWidth
							% mModelWidth;
				}

				// Proposal width spreads the per-color pixel budget over the card's full height,
				// e.g. 1,000,000 / 512 = 1953 for maxHeight 512.
				proposalWidth = card.pixels / (mColorLevel + 1)
						/ card.maxHeight;
				recommendHeight = card.maxHeight;

				// If color is three or four.
				if (mColorLevel == 2) {
					SimpleColorCardsFiltrateHelper helper = new SimpleColorCardsFiltrateHelper();

					// Get card hub.
					int cardHub = 0;

					// Only the first hub of a listed type counts. Its count is weighted 1 for
					// "08", 8 for "50s", 16 for "50d" and 2 for "75", and other types are skipped,
					// so a card with none of them leaves cardHub at 0.
					for (SelectionHub hub : card.hubs) {
						if ("08".equals(hub.type)) {
							cardHub = hub.count * 1;
							break;
						} else if ("50s".equals(hub.type)) {
							cardHub = hub.count * 8;
							break;
						} else if ("50d".equals(hub.type)) {
							cardHub = hub.count * 16;
							break;
						} else if ("75".equals(hub.type)) {
							cardHub = hub.count * 2;
							break;
						}
					}

					// Get model Hub
					int modelHub = 0;
					if ("08".equals(mHub)) {
						modelHub = 1;
					} else if ("75".equals(mHub) || "other".equals(mHub)) {
						modelHub = 2;
					}

					// The helper's range replaces the proposal width and height computed above,
					// while recommendWidth keeps the value derived from pixels.
					SimpleColorCardsFiltrateHelper.SimpleColorSize simpleColorSize = helper
							.CalculateRange(card.pixels, card.maxWidth,
									card.maxHeight, cardHub, mModelWidth,
									mModelHeight, modelHub);

					proposalWidth = simpleColorSize.getMaxWidth();
					recommendHeight = simpleColorSize.getMaxHeight();
				}
			}

			// Rendered as proposal width * height / recommended width * screen height, e.g. "1953
			// * 512 / 4992 * 128".
			holderView.proposalSize.setText(proposalWidth + " * "
					+ recommendHeight + " / " + recommendWidth + " * "
					+ mScreenHeight);

			// Cleared first because a recycled row still holds the icons of the card it showed
			// before.
			holderView.cardInterface.removeAllViews();

			// Add communication interface maps.
			for (String commun : card.communications) {
				ImageView imageView = new ImageView(RecommendCardsActivity.this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				imageView.setPadding(0, 0, mSpace, 0);

				// Unknown interface names get no icon: the view is set to null and not added.
				if ("USB".equals(commun)) {
					imageView.setImageResource(R.drawable.interface_usb);
				} else if ("NET".equals(commun)) {
					imageView.setImageResource(R.drawable.interface_net);
				} else if ("COM".equals(commun)) {
					imageView.setImageResource(R.drawable.interface_com);
				} else if ("GPRS".equals(commun)) {
					imageView.setImageResource(R.drawable.interface_gprs3g4g);
				} else if ("WIFI".equals(commun)) {
					imageView.setImageResource(R.drawable.interface_wifi);
				} else {
					imageView = null;
				}

				if (imageView != null) {
					holderView.cardInterface.addView(imageView);
				}
			}

			// has the audio interface.
			if (card.hasAudio) {
				ImageView imageView = new ImageView(RecommendCardsActivity.this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.interface_audio);

				holderView.cardInterface.addView(imageView);
			}

			// Add hub maps.
			holderView.cardHubs.removeAllViews();
			// Each hub of a listed type becomes a fixed 26 dp frame with its icon at bottom
			// centre. A hub with an unlisted type adds nothing, not even the frame.
			for (SelectionHub hub : card.hubs) {
				FrameLayout frameLayout = new FrameLayout(
						RecommendCardsActivity.this);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						mHubImageWidth, mHubImageHeight);
				frameLayout.setPadding(0, 0, 0, 0);
				frameLayout.setLayoutParams(params);

				ImageView hubImage = new ImageView(RecommendCardsActivity.this);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
				hubImage.setLayoutParams(layoutParams);

				switch (hub.type) {
				case "75":
					hubImage.setImageResource(R.drawable.hub_75);
					break;
				case "net":
					hubImage.setImageResource(R.drawable.hub_net);
					break;
				case "08":
					hubImage.setImageResource(R.drawable.hub_08);
					break;
				case "50d":
					hubImage.setImageResource(R.drawable.hub_50d);
					break;
				case "50s":
					hubImage.setImageResource(R.drawable.hub_50s);
					break;
				case "12":
					hubImage.setImageResource(R.drawable.hub_12);
					break;

				default:
					hubImage = null;
					break;
				}

				if (hubImage != null) {
					frameLayout.addView(hubImage);

					// A top-right count badge is drawn only for counts 2 to 9 and never for "50d"
					// or "50s" hubs, so a count of 1 shows no badge.
					if (hub.count > 1 && hub.count < 10 && !"50d".equals(hub.type) && !"50s".equals(hub.type)) {
						ImageView numberImage = new ImageView(
								RecommendCardsActivity.this);
						FrameLayout.LayoutParams numberLayoutParams = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						numberLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
						numberImage.setLayoutParams(numberLayoutParams);

						switch (hub.count) {
						case 2:
							numberImage.setImageResource(R.drawable.hub_count_2);
							break;
						case 3:
							numberImage.setImageResource(R.drawable.hub_count_3);
							break;
						case 4:
							numberImage.setImageResource(R.drawable.hub_count_4);
							break;
						case 5:
							numberImage.setImageResource(R.drawable.hub_count_5);
							break;
						case 6:
							numberImage.setImageResource(R.drawable.hub_count_6);
							break;
						case 7:
							numberImage.setImageResource(R.drawable.hub_count_7);
							break;
						case 8:
							numberImage.setImageResource(R.drawable.hub_count_8);
							break;
						case 9:
							numberImage.setImageResource(R.drawable.hub_count_9);
							break;

						default:
							break;
						}
						frameLayout.addView(numberImage);
					}
					holderView.cardHubs.addView(frameLayout);
				}
			}

			return convertView;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		}

		// Re-applies the app language after a configuration change, since such a change can reset
		// the locale of the resources.
		LangHelper.initLanguage(this);
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Language errors are logged and swallowed so resuming continues; MobclickAgent.onResume
        // has already run and is paired with the call in onPause.
        try
        {
            LangHelper.initLanguage(this);
        }
        catch(Exception e){
            Log.e("error",e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
