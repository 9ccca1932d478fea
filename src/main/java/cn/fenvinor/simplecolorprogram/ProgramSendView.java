/*
 * Builds the body of a send dialog that lists simple-color control cards, sends the current
 * screen's program file to a chosen card and shows each card's progress, error or success. Each
 * row is a map in mList with the keys "card_id", "card_type", "card_name", "card_ip", "is_usb",
 * "card_online", "send_status", "error_msg" and "progress"; the adapter draws rows from these
 * maps, and click listeners and the Handler change them. The constructor inflates the layout, and
 * initData builds the Handler, loads the rows, attaches the adapter and hooks the dialog's
 * dismiss. After the first layout it sends to the default card and starts a timer that rescans
 * cards. The Handler receives progress from the sending service, delayed success notices and rows
 * found by the rescan.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.view.FilterMenuDialog;

import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.IPrograms;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.transmit.simpleColor.ErrorMessageHelper;
import com.fenvinor.applibs.entity.enumeration.ReplyState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 节目发送界面
 * 
 */
public class ProgramSendView extends LinearLayout {
	/** 要发送的单色屏 */
	private SingleColorScreen mScreen;
	/** 上下文 */
	private Context mContext;
	/** 对话框 */
	private FilterMenuDialog mProgramExportSend;
	/** 单元数据 */
	private List<Map<String, Object>> mList = null;
	/** 控件列表 */
	private ListView mSingleColorCardList;
	/** 数据适配器 */
	private BaseAdapter mAdapter;
	/** 更新控件 */
	private Handler mHandler;
	/** 状态枚举 */
	enum SendStatus {
		/**
		 * Row states as the adapter draws them: SEND_READY shows the send label or the offline
		 * icon, SENDING shows the progress text, SEND_SUCCESS shows the done icon, and SEND_ERROR
		 * shows the warning icon, which opens the error popup when tapped.
		 */
		SEND_READY,
		SENDING,
		SEND_SUCCESS,
		SEND_ERROR
	};
	/** 错误信息弹出框 */
	private LinearLayout mErrorMessageGroup;
	/** 错误信息 */
	private TextView mErrorMessageView;
	/** 重新发送 */
	private TextView mReSendButton;
	/** 内容View */
	private View mContentView;
	/** 默认控制卡 */
	private SimpleColorCard mCard;
	/** 发送成功 */
	private static final int SEND_SUCCESS = 74565;
	/** 更新列表 */
	private static final int UPDATE_CARD_LIST = 1193046;
	/** 刷新间隔（毫秒） */
	private static final int REFRESH_INTERVAL = 5000;
	/** 刷新启动（毫秒） */
	private static final int REFRESH_START = 2000;
	/** 定时器 */
	public Timer mTimer;
	/** 本View */
	private ProgramSendView mProgramSendView;
	/** 屏幕密度比例 */
	private float mScale;
	/** 节目对应的文件 */
	private String mProgramFile;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param programExportSend
	 *            对话框
	 * @param screen
	 *            屏
	 * @param card
	 *            默认控制卡
	 */
	public ProgramSendView(Context context,
			FilterMenuDialog programExportSend, SingleColorScreen screen,
			SimpleColorCard card) {
		super(context);
		mContext = context;
		mProgramExportSend = programExportSend;
		mScreen = screen;
		mCard=card;

		this.removeAllViews();
		
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Inflating with a null root drops the root layout params from the XML, so FILL_PARENT
		// params are set by hand on the content view and on this view.
		mContentView = layoutInflater.inflate(R.layout.program_send_dialog, null);

		// 设置View大小铺满
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		this.addView(mContentView);

		// The density is used later to turn the 20dp offset of the error popup into pixels.
		mScale = mContext.getResources().getDisplayMetrics().density;
		// Kept so the anonymous layout listener in sendDefaultCard can reach the outer view.
		mProgramSendView=this;
		// initData must run last: it looks up children of mContentView, and loadData reads mCard.
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// 更新控件
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Progress reports from the send service come in under this code. arg1 <= -1 is an
				// error whose obj is a ResultMsg, arg1 >= 100 is completion, and any other value
				// is a percentage; in the last two cases obj's toString is the card id.
				if (msg.what == ResultCode.SimpleColorSendProgram.ordinal()) {
					// 发送错误或者进度
					if (msg.arg1 <= -1) {
						// 显示错误信息
						int index = 0;
						// The row is found by card id, not by position, because the service
						// reports only the card.
						String cardId = ((ResultMsg) msg.obj).getCardId();
						for (int i = 0; i < mList.size(); i++) {
							if (mList.get(i).get("card_id").toString()
									.equals(cardId)) {
								index = i;
								break;
							}
						}
						// The reply state is turned into localized text and stored as error_msg;
						// the row becomes SEND_ERROR.
						ReplyState replyState=((ResultMsg) msg.obj).getReplyState();
						updateProcess(index,
								ErrorMessageHelper.getStateString(replyState,mContext),
								true,false);
					} else if (msg.arg1 >= 100) {
						// 发送成功
						int index = 0;
						String cardId = msg.obj.toString();
						for (int i = 0; i < mList.size(); i++) {
							if (mList.get(i).get("card_id").toString()
									.equals(cardId)) {
								index = i;
								break;
							}
						}
						// Passing isSuccess shows "100%" now and makes updateProcess post
						// SEND_SUCCESS 300 ms later.
						updateProcess(index, "100%", false,true);
					} else {
						// 发送进度
						int index = 0;
						String cardId = msg.obj.toString();
						for (int i = 0; i < mList.size(); i++) {
							if (mList.get(i).get("card_id").toString()
									.equals(cardId)) {
								index = i;
								break;
							}
						}
						// For example, arg1 = 42 sets the row's progress to "42%" and keeps it
						// SENDING.
						updateProcess(index, msg.arg1 + "%", false,false);
					}
					
					mAdapter.notifyDataSetChanged();
				} else if (msg.what == SEND_SUCCESS) {
					// obj is the row index, boxed as an Integer by the timer in updateProcess.
					updateSendOk((Integer) msg.obj);
					mAdapter.notifyDataSetChanged();
				}else if(msg.what==UPDATE_CARD_LIST){
					// A card that the refresh found after the dialog opened comes as obj, and its
					// row is added here, on the UI thread that the list reads it from.
					if (msg.obj != null) {
						mList.add((Map<String, Object>) msg.obj);
					}
					// The refresh timer also sends this code with no obj at the end of each pass,
					// only to redraw rows it changed in place.
					mAdapter.notifyDataSetChanged();
				}

				super.handleMessage(msg);
			}
		};

		// 发送控件
		mErrorMessageView = (TextView) mContentView
				.findViewById(R.id.errorMessage);
		mReSendButton = (TextView) mContentView.findViewById(R.id.reSend);
		mErrorMessageGroup = (LinearLayout) mContentView
				.findViewById(R.id.errorMessageGroup);
		// 把错误信息放在最上层
		mErrorMessageGroup.bringToFront();

		mSingleColorCardList = (ListView) mContentView
				.findViewById(R.id.singleColorCardList);
		// Rows must exist before the adapter is set, since getCount reads mList.
		loadData();

		mAdapter = new SingleColorCardsAdapter();
		mSingleColorCardList.setAdapter(mAdapter);

		// 设置点击对话框背景的关闭事件
		mProgramExportSend
				.setOnBeforeDialogDismissListener(new OnDialogBeforeCancel());
		
		//发送默认的控制卡
		sendDefaultCard();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		mList = new ArrayList<Map<String, Object>>();
		// 取得所有控制卡
		List<Card> cards = CardListHelper.getCardList(mContext);

		// 默认控制卡优先
		if (mCard != null) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("card_id", mCard.getCardId());
			CardModel cardModel = mCard.getModel();
			String cardName="";
			if (cardModel != null && cardModel.getName() != null
					&& !"".equals(cardModel.getName())) {
				cardName=cardModel.getName();
			}else{
				// "HD-?" is the type label when the model or its name is null or empty.
				cardName = "HD-?";
			}
			map.put("card_type", cardName);
			map.put("card_name", mCard.getName());
			map.put("card_ip", mCard.getNetParams().getIpAddress());
			// 设定是否为USB连接及是否在线
			if("0.0.0.0".equals(mCard.getNetParams().getIpAddress())==true){
				map.put("is_usb", true);
				map.put("card_online", false);
			}else{
				map.put("is_usb", false);
				map.put("card_online", mCard.isOnline());			
			}
			map.put("send_status", SendStatus.SEND_READY);
			map.put("error_msg", "");
			map.put("progress", mContext.getResources().getString(
					R.string.program_send_button));
			mList.add(map);
		}

		for (Card card : cards) {
			// 单色屏
			if (card.getType() == CardType.SIMPLE_COLOR) {
				SimpleColorCard sc = (SimpleColorCard) card;
				// 是否和屏的XML种参数一致
				boolean isParamsMatch = isScreenParamsMatch(sc);

				if (isParamsMatch == true&&"0.0.0.0".equals(sc.getNetParams()
						.getIpAddress()) == false
						&& (mCard == null || card.getCardId().equals(
								mCard.getCardId()) == false)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("card_id", card.getCardId());
					CardModel cardModel = card.getModel();
					String cardName="";
					if (cardModel != null && cardModel.getName() != null
							&& !"".equals(cardModel.getName())) {
						cardName=cardModel.getName();
					}else{
						cardName = "HD-?";
					}
					map.put("card_type", cardName);
					map.put("card_name", card.getName());
					map.put("card_ip", card.getNetParams().getIpAddress());
					
					if("0.0.0.0".equals(sc.getNetParams().getIpAddress())==true){
						map.put("is_usb", true);
						map.put("card_online", false);
					}else{
						map.put("is_usb", false);
						map.put("card_online", card.isOnline());			
					}
					// Every row starts SEND_READY with the send-button label as its progress;
					// programSend sends only when progress equals that label.
					map.put("send_status", SendStatus.SEND_READY);
					map.put("error_msg", "");
					map.put("progress", mContext.getResources().getString(
							R.string.program_send_button));
					mList.add(map);
				}
			}// end if
		}// end for
	}
	/**
	 * 发送数据
	 * @param position 第几项数据
	 */
	private void programSend(final int position)
	{
		// 获取当前进度
		String text = getProcessValue(position);

		// 只有发送按钮才能发送节目文件
		if (mContext.getResources().getString(R.string.program_send_button)
				.equals(text)) {
			// 获取控制卡ID
			Map<String, Object> item = mList.get(position);
			// Despite its name, true means every program fits the card's area limits; it starts
			// true, so an empty program list passes. The loop stops at the first program that does
			// not fit.
			boolean isSizeOut = true;

			// The card is fetched again from CardManager by id, so its current online state and
			// params are used rather than the row's copy.
			CardManager cardManager = CardManager.getInstance();
			final SimpleColorCard card = (SimpleColorCard) cardManager
					.getCard(item.get("card_id").toString());

			// 判断设备是否在线
			if (card.isOnline()) {
				// 判断区域个数是否超过控制卡限制
				int i = 0;
				// i counts the programs checked. On failure it is the 1-based number of the first
				// program that does not fit: if programs one and two fit and the third does not, i
				// = 3 is put into the out_of_limitation2 text.
				for (Program program : mScreen.programs) {
					i++;
					// 判断区域个数
					isSizeOut=ProgramFileHelper.checkAreaSize(card,
							program, mScreen.colorLevel,
							mScreen.grayLevel);
					
					if (!isSizeOut) {
						break;
					}
				}

				// 没超过则继续生成文件
				if (isSizeOut) {
					// 二次判断屏参数是否一致
					boolean isParamsMatch = isScreenParamsMatch(card);
					
					// The params are checked a second time because the default card's row was
					// added without this check, and a card's params can change after the list was
					// built.
					if (isParamsMatch == false) {
						// 显示错误信息
						updateProcess(
								position,
								mContext.getResources()
								.getString(
										R.string.could_not_send_screen_params_not_match),
								true,false);
						// 二次不一致，直接返回
						return;
					} else {
						// 更新发送进度
						updateProcess(position, "0%", false,false);	
						//节目文件没有创建，进行创建
						if(mProgramFile==null||("").equals(mProgramFile))
						{
							// The program file is made once through the hosting ProgramActivity
							// and reused for later sends; the context must therefore be a
							// ProgramActivity.
							mProgramFile=((ProgramActivity)mContext).createProgramFile();		
						}
						if (mProgramFile != null && ("").equals(mProgramFile)==false) {
							// 发送文件
							new Thread() {
								// The send runs off the UI thread, and the service reports back
								// through mHandler, which updates the row for the card.
								public void run() {
									IPrograms programs = ServiceManager
											.getInstance().GetProgram();
									programs.sendProgram(card, mHandler, mProgramFile);
								};
							}.start();
						} else {
							// 显示文件不能发送
							updateProcess(
									position,
									mContext.getResources().getString(
											R.string.file_create_fail),
									true,false);
						}
					}
				} else {
					String errorMessage = "";
					// With one program the message has no number; otherwise the number of the
					// failing program is formatted in.
					if (mScreen.programs.size() == 1) {
						errorMessage = mContext
								.getResources()
								.getString(
										R.string.could_not_send_out_of_limitation);
					} else {
						errorMessage = mContext
								.getResources()
								.getString(
										R.string.could_not_send_out_of_limitation2);
						errorMessage = String.format(errorMessage, String
								.valueOf(i));
					}
					// 显示超过限制
					updateProcess(position, errorMessage, true,false);
				}// end if

				// Redraws the row after the 0%, error or limit text set above.
				mAdapter.notifyDataSetChanged();
			} else {
				// 显示设备不在线
				updateProcess(
						position,
						mContext.getResources().getString(
								R.string.could_not_send_device_offline), true,false);
			}
		}// end if
	}
	/**
	 * 发送默认的控制卡
	 */
	private void sendDefaultCard()
	{
		//布局完成后再发送
		ViewTreeObserver observer = mProgramSendView.getViewTreeObserver();
		
		// Waits for the first global layout so the list is built before the default card is sent
		// to. The listener removes itself at once, so later layout passes do not send again or
		// start a second timer.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//删除监听
				mProgramSendView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				
				//判断当前控制卡是否存在
				// An offline default card is not sent to, but the refresh below still starts.
				if (mCard != null && mCard.isOnline()) {
					// The default row is found by id rather than assumed to be row 0.
					for (int i = 0; i < mList.size(); i++) {
						Map<String, Object> item = mList.get(i);
						if (mCard.getCardId().equals(
								item.get("card_id").toString())) {							
							//发送节目
							programSend(i);												
							break;
						}
					}
				}
								
				//刷新控制卡列表
				refreshCardList();
			}
		});
	}
	/**
	 * 刷新控制卡列表
	 */
	private void refreshCardList()
	{
		// A daemon timer, so it does not keep the process alive. It is public so its holder can
		// cancel it.
		mTimer = new Timer(true);
		// First pass after REFRESH_START (2000 ms), then one every REFRESH_INTERVAL (5000 ms). It
		// runs on the timer thread, so new rows go to mHandler instead of into mList directly.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 取得所有控制卡
				List<Card> cards = CardListHelper.getCardList(mContext);

				// 没有控制卡则不刷新
				if (cards == null || cards.size() <= 0) {
					// A null or empty card list skips the pass, including the redraw message.
					return;
				}

				for (Card card : cards) {
					// 单色屏
					if (card.getType() == CardType.SIMPLE_COLOR) {
						SimpleColorCard sc = (SimpleColorCard) card;
						// 是否和屏的XML种参数一致
						boolean isParamsMatch = isScreenParamsMatch(sc);

						// Same filter as loadData, except the default card is not excluded;
						// because rows are looked up by id, it matches its existing row.
						if (isParamsMatch == true&&"0.0.0.0".equals(sc.getNetParams()
								.getIpAddress()) == false) {
							int position = -1;
							if(mList==null)
							{
								mList=new ArrayList<Map<String,Object>>();
							}
							// No break, so if an id appeared twice, the last matching row would be
							// used.
							for (int i = 0; i < mList.size(); i++) {
								if (mList.get(i).get("card_id").toString()
										.equals(sc.getCardId())) {
									position = i;
								}
							}
							
							Map<String, Object> map=null;
							// A new row gets ready-state defaults here; its id, type, name and IP
							// are filled in below, the same as for an existing row.
							if (position == -1) {
								map = new HashMap<String, Object>();
								map.put("progress", mContext.getResources()
										.getString(R.string.program_send_button));
								map.put("send_status", SendStatus.SEND_READY);
								map.put("error_msg", "");
								map.put("is_usb", false);
								map.put("card_online", card.isOnline());
							} else {
								map = mList.get(position);
								
								//就绪状态下，在线和离线状态切换
								if ((SendStatus) map.get("send_status") ==
										SendStatus.SEND_READY) {
									// Only rows in SEND_READY have their online and USB flags
									// refreshed, so a row that is sending or shows an error or
									// success keeps its state.
									if("0.0.0.0".equals(sc.getNetParams().getIpAddress())==true){
										map.put("is_usb", true);
										map.put("card_online", false);
										map.put("error_msg","");
									}else{
										map.put("is_usb", false);
										map.put("card_online", card.isOnline());		
									}	
									
									map.put("progress", mContext.getResources()
											.getString(R.string.program_send_button));
								}
							}
							
							// Id, type label, name and IP are refreshed for both new and existing
							// rows.
							map.put("card_id", card.getCardId());
							
							CardModel cardModel = card.getModel();
							String cardName="";
							if (cardModel != null && cardModel.getName() != null
									&& !"".equals(cardModel.getName())) {
								cardName=cardModel.getName();
							}else{
								cardName = "HD-?";
							}
							map.put("card_type", cardName);
							map.put("card_name", card.getName());
							map.put("card_ip", card.getNetParams().getIpAddress());				
							if (position == -1) {
								// A new row is handed to the Handler as obj, where it is appended
								// to mList.
								mHandler.obtainMessage(UPDATE_CARD_LIST, map).sendToTarget();
							}
						}						
					}// end if
				}// end for

				//刷新控制卡列表控件
				mHandler.sendEmptyMessage(UPDATE_CARD_LIST);
			}
		}, REFRESH_START, REFRESH_INTERVAL);
	}
	/**
	 * 取得进度
	 * @param itemIndex 第几项
	 * @return 进度
	 */
	private String getProcessValue(int itemIndex) {
		// Returns the row's progress text, which holds the send label, a percentage or "100%".
		String process = "";

		Map<String, Object> map = mList.get(itemIndex);
		if (map != null) {
			process = map.get("progress").toString();
		}

		return process;
	}
	/**
	 * 更新发送进度
	 * @param itemIndex 第几项
	 * @param text 显示文字
	 * @param isError 是否报错
	 * @param isSuccess 是否成功
	 */
	private void updateProcess(final int itemIndex, String text, boolean isError, boolean isSuccess) {
		// An error sets SEND_ERROR and error_msg but leaves progress as it was; any other call
		// sets SENDING and the new progress text. The adapter is not notified here; callers do
		// that.
		Map<String, Object> map = mList.get(itemIndex);
		if (map != null) {
			if (isError) {
				map.put("send_status", SendStatus.SEND_ERROR);
				map.put("error_msg", text);
			} else {
				map.put("send_status", SendStatus.SENDING);
				map.put("progress", text);
			}
		
			// The 300 ms delay leaves "100%" on screen before the row switches to the done icon.
			// The one-shot timer cancels itself after posting.
			if(isSuccess){
				final Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The row index travels as an Integer in obj and is unboxed in
						// handleMessage.
						Message msg=new Message();
						msg.what=SEND_SUCCESS;
						msg.obj=itemIndex;
						mHandler.sendMessage(msg);
						if(timer!=null)
						{
							timer.cancel();
						}
					}
				}, 300);
			}
		}
	}
	/**
	 * 更新发送完成
	 * @param itemIndex 第几项
	 */
	private void updateSendOk(int itemIndex) {
		// progress goes back to the send label, so once the user taps the done icon and the row
		// returns to SEND_READY, programSend accepts it again.
		Map<String, Object> map = mList.get(itemIndex);
		if (map != null) {
			map.put("send_status", SendStatus.SEND_SUCCESS);
			map.put("progress",
					mContext.getResources().getString(
							R.string.program_send_button));
			map.put("error_msg","");
			String cardId = map.get("card_id").toString();			
			// Records on the card that it now holds this program.
			boundCard(cardId);
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 设置为发送就绪
	 * @param position 第几项
	 */
	private void resetSendButton(int position) {
		// Puts the row back to a sendable state and closes the error popup; the re-send button
		// calls this before programSend, so the send label check there passes.
		Map<String, Object> map = mList.get(position);
		if (map != null) {
			map.put("send_status", SendStatus.SEND_READY);
			map.put("progress",
					mContext.getResources().getString(
							R.string.program_send_button));
			map.put("error_msg", "");
		}
		
		mErrorMessageView.setText("");
		mErrorMessageGroup.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 错误信息
	 * @param position 第几项
	 * @return 错误信息
	 */
	private String getErrorMessage(int position) {
		String errorMessage = "";

		Map<String, Object> map = mList.get(position);
		if (map != null) {
			errorMessage = map.get("error_msg").toString();
		}

		return errorMessage;
	}
	/**
	 * 是否有正在发送的
	 * @return true：有，false：没有
	 */
	private boolean hasSendStatus() {
		// Despite its name, this is true when any row is SENDING. That includes a row showing
		// "100%" during the 300 ms before its success notice, so the dialog cannot be dismissed in
		// that gap.
		boolean isString = false;
		for (Map<String, Object> item : mList) {
			if (((SendStatus) item.get("send_status")) == SendStatus.SENDING) {
				isString = true;
				break;
			}
		}

		return isString;
	}
	/**
	 * 是否控制卡属性和屏幕设置一致
	 * @param scCard 单色屏控制卡
	 * @return true：一致，false：不一致
	 */
	private boolean isScreenParamsMatch(SimpleColorCard scCard) {
		// 是否和屏的XML种参数一致
		boolean result = scCard.getSize().getWidth() == mScreen.screenWidth
				&& scCard.getSize().getHeight() == mScreen.screenHeight
				&& scCard.getColorModeValue() == mScreen.colorLevel
				&& scCard.getGrayModeValue() == mScreen.grayLevel;

		// All four values must be equal: for example, a 128x32 card with the right color level but
		// a different gray level does not match a 128x32 screen.
		return result;
	}
	/**
	 * 绑定控制卡
	 * @param cardId 控制卡ID
	 */
	private void boundCard(String cardId) {
		// Sets the card's program id to the hosting activity's programUUID and writes the card
		// info to that card's file path.
		CardManager manager = CardManager.getInstance();
		SimpleColorCard card = (SimpleColorCard) manager.getCard(cardId);
		String programUUID = ((ProgramActivity) mContext).programUUID;
		card.setProgramId(programUUID);

		// 更新Card的信息
		CardFileHelper cardFileHelper = new CardFileHelper();
		cardFileHelper.createOrUpdateCardInfo(
				FileHelper.getCardPath(mContext, cardId), card);
	}

	/**
	 * 单元数据
	 */
	private class SingleColorCardsAdapter extends BaseAdapter {

		/**
		 * 取得条数
		 * 
		 * @return 条数
		 */
		public int getCount() {
			return mList.size();
		}

		/**
		 * 取得第几项数据
		 * 
		 * @param position
		 *            位置
		 * @return 数据
		 */
		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * 取得项的ID
		 * 
		 * @param position
		 *            第几项
		 * @return ID
		 */
		public long getItemId(int position) {
			// The position serves as the id.
			return position;
		}

		/**
		 * 取得View
		 * 
		 * @param position
		 *            项
		 * @param convertView
		 *            原始View
		 * @param parent
		 *            父ViewGroup
		 * @return 用于显示的View
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holderView;

			// Holder pattern: child views are looked up once for each inflated row and kept in its
			// tag for reuse.
			if (convertView == null) {
				// 得到布局信息
				holderView = new HolderView();
			
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				convertView = layoutInflater
						.inflate(R.layout.single_color_card_item, null);
				holderView.mCardIp = (TextView) convertView
						.findViewById(R.id.cardIp);// IP
				holderView.mCardName = (TextView) convertView
						.findViewById(R.id.cardName);// 名称
				holderView.mCardType = (TextView) convertView
						.findViewById(R.id.txt_type);// 类型
				holderView.mSendProcess = (TextView) convertView
						.findViewById(R.id.send);// 发送按钮
				holderView.mUnLine = (ImageView) convertView
						.findViewById(R.id.unline);// 离线图标
				holderView.mWarning = (ImageView) convertView
						.findViewById(R.id.waring);// 错误报警
				holderView.mSendOk=(ImageView)convertView.findViewById(R.id.send_ok);// 发送完成
				holderView.mUSB = (TextView) convertView
						.findViewById(R.id.txt_usb);// USB连接
				
				convertView.setTag(holderView);
			}else{
				holderView=(HolderView)convertView.getTag(); 
			}

			final Map<String, Object> map = (Map<String, Object>) getItem(position);
			
			// USB rows show the loadingusb text in place of an IP.
			if ((Boolean) map.get("is_usb") == true) {
				holderView.mCardIp.setText(mContext.getResources().getString(
						R.string.loadingusb));
			} else {
				holderView.mCardIp.setText(map.get("card_ip").toString());
			}

			holderView.mCardName.setText(map.get("card_name").toString());
			holderView.mCardType.setText(map.get("card_type").toString());

			final int pos = position;
			
			// New listeners are set on every bind so a recycled row acts on its current position.
			holderView.mSendProcess.setOnClickListener(new OnProgramSendClickListener(pos));
			holderView.mWarning.setOnClickListener(new OnErrorButtonClickListener(pos));			
			holderView.mSendOk.setOnClickListener(new OnSendOkClickListener(pos));

			// 判断是否USB连接
			if ((Boolean) map.get("is_usb") == true) {
				holderView.mUnLine.setVisibility(View.GONE);
				holderView.mUSB.setVisibility(View.VISIBLE);
				holderView.mSendProcess.setVisibility(View.GONE);
				holderView.mWarning.setVisibility(View.GONE);
				holderView.mSendOk.setVisibility(View.GONE);
			} else {
				holderView.mUSB.setVisibility(View.GONE);

				// 发送状态
				if (((SendStatus) map.get("send_status")) == SendStatus.SEND_READY) {
					holderView.mSendProcess.setText(map.get("progress")
							.toString());

					// 判断是否在线
					if ((Boolean) map.get("card_online") == true) {
						holderView.mSendProcess.setVisibility(View.VISIBLE);
						holderView.mWarning.setVisibility(View.GONE);
						holderView.mUnLine.setVisibility(View.GONE);
						holderView.mSendOk.setVisibility(View.GONE);
					} else {
						holderView.mUnLine.setVisibility(View.VISIBLE);
						holderView.mSendProcess.setVisibility(View.GONE);
						holderView.mWarning.setVisibility(View.GONE);
						holderView.mSendOk.setVisibility(View.GONE);
					}
				} else if (((SendStatus) map.get("send_status")) == SendStatus.SENDING) {
					// A sending row shows only the progress text.
					holderView.mSendProcess.setVisibility(View.VISIBLE);
					holderView.mSendProcess.setText(map.get("progress")
							.toString());
					holderView.mWarning.setVisibility(View.GONE);
					holderView.mUnLine.setVisibility(View.GONE);
					holderView.mSendOk.setVisibility(View.GONE);
				} else if (((SendStatus) map.get("send_status")) == SendStatus.SEND_SUCCESS) {
					// A finished row shows only the done icon; tapping it returns the row to
					// ready.
					holderView.mSendProcess.setVisibility(View.GONE);
					holderView.mSendProcess.setText(map.get("progress")
							.toString());
					holderView.mWarning.setVisibility(View.GONE);
					holderView.mUnLine.setVisibility(View.GONE);
					holderView.mSendOk.setVisibility(View.VISIBLE);
				} else if (((SendStatus) map.get("send_status")) == SendStatus.SEND_ERROR) {
					// An error row shows only the warning icon, which opens the popup holding
					// error_msg.
					holderView.mSendProcess.setVisibility(View.GONE);
					holderView.mWarning.setVisibility(View.VISIBLE);
					holderView.mUnLine.setVisibility(View.GONE);
					holderView.mSendOk.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}//end class SingleColorCardsAdapter
	/**
	 * 列表项控件
	 */
	private class HolderView {
		/** IP地址 */
		public TextView mCardIp;
		/** 卡名称 */
		public TextView mCardName;
		/** 卡型号 */
		public TextView mCardType;
		/** 发送进度 */
		public TextView mSendProcess;
		/** 离线 */
		public ImageView mUnLine;
		/** 警告 */
		public ImageView mWarning;
		/** 是否发送成功 */
		public ImageView mSendOk;
		/** USB */
		public TextView mUSB;
	}
	/**
	 * 对话框关闭前的处理
	 */
	private class OnDialogBeforeCancel implements
			FilterMenuDialog.OnBeforeDialogDismissListener {

		/**
		 * With the error popup open, a dismiss attempt only closes the popup. Otherwise the dialog
		 * stays open while any row is SENDING; when none is, the listener is cleared and the
		 * dialog is dismissed.
		 */
		public void onBeforeDialogDismiss() {
			// 判断显示错误信息框
			if (mErrorMessageGroup.getVisibility() == View.VISIBLE) {
				// 清空显示信息
				mErrorMessageView.setText("");
				mErrorMessageGroup.setVisibility(View.GONE);
			} else {
				// 是否有正在发送节目的控制卡，有则不能关闭对话框
				if (hasSendStatus() == true) {
					mProgramExportSend.setCanDismiss(false);
				} else {
					mProgramExportSend.setCanDismiss(true);
					// 不在需要监听，清空
					mProgramExportSend.setOnBeforeDialogDismissListener(null);
					//关闭节目发送对话框
					mProgramExportSend.dismiss();
				}
			}
		}
	}//end class
	/**
		 * 点击发送完毕按钮事件类
		 */
		private class OnSendOkClickListener implements OnClickListener {
			private int mPosition;

			/**
			 * 构造函数
			 * @param position 点击的位置
			 */
			public OnSendOkClickListener(int position) {
				mPosition = position;
			}

			@Override
			public void onClick(View v) {
				// A list position is turned into a child index by subtracting the first visible
				// position: row 5 with row 3 first visible is child 2. Only rows at or after the
				// first visible one are touched.
				int currentVisible = mSingleColorCardList
						.getFirstVisiblePosition();

				if (mPosition - currentVisible >= 0) {
					View mItemView = mSingleColorCardList
							.getChildAt(mPosition - currentVisible);
					HolderView holderView = (HolderView) mItemView.getTag();

					// 发送按钮
					holderView.mSendProcess = (TextView) mItemView
							.findViewById(R.id.send);
					// 发送完成按钮
					holderView.mSendOk = (ImageView) mItemView.findViewById(R.id.send_ok);

					// Swaps the icons on the visible row at once; notifyDataSetChanged below
					// redraws every row from its map.
					holderView.mSendProcess.setVisibility(View.VISIBLE);
					holderView.mSendOk.setVisibility(View.GONE);
				}

				// 设置状态并更新
				Map<String, Object> map = mList.get(mPosition);
				if (map != null) {
					// progress already holds the send label from updateSendOk, so the row shows
					// the send button again.
					map.put("send_status", SendStatus.SEND_READY);
				}
				mAdapter.notifyDataSetChanged();							
			}
		}//end class
	
	/**
		 * 点击发送按钮事件类
		 */
		private class OnProgramSendClickListener implements OnClickListener {
			private int mPosition;
			/**
			 * 构造函数
			 * @param position 点击的位置
			 */
			public OnProgramSendClickListener(int position) {
				mPosition = position;
			}

			@Override
			public void onClick(View v) {
				programSend(mPosition);
			}
		}//end class
	
	/**
		 * 点击错误按钮事件类
		 */
		private class OnErrorButtonClickListener implements OnClickListener {
			private int mPosition;

			public OnErrorButtonClickListener(int position) {
				mPosition = position;
			}

			@Override
			public void onClick(View v) {
				final Map<String, Object> map = mList.get(mPosition);
				final String errorMessage = getErrorMessage(mPosition);

				mErrorMessageView.setText(errorMessage);

				// Places the popup relative to the tapped warning icon, in window coordinates.
				// Measuring with UNSPECIFIED gives the popup's natural size before it is laid out.
				int[] location = new int[2];
				v.getLocationInWindow(location);
				mErrorMessageGroup.measure(MeasureSpec.UNSPECIFIED,
						MeasureSpec.UNSPECIFIED);
				int errorMsgwidth = mErrorMessageGroup.getMeasuredWidth();
				int errorMsgHeight = mErrorMessageGroup.getMeasuredHeight();
				ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mErrorMessageGroup
						.getLayoutParams();
				// 错误信息框显示在按钮上方
				param.leftMargin = location[0] - errorMsgwidth + (int) (20 * mScale + 0.5) + v.getWidth() / 2;
				param.topMargin = location[1] - errorMsgHeight;
				mErrorMessageGroup.setLayoutParams(param);
				mErrorMessageGroup.setVisibility(View.VISIBLE);

				// Re-send first resets the row and then calls programSend; without the reset, the
				// send label check in programSend would block the send.
				mReSendButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						resetSendButton(mPosition);
						programSend(mPosition);
					}
				});

				mAdapter.notifyDataSetChanged();
			}// end onClick
		}//end class
	
}
