/*
 * Shows a draggable floating ball over an Activity, with a menu of links that the server supplies.
 * The constructor posts a signed request. Its success callback fills mFloatItemList and
 * itemActionMap, then runs initViewsAndDatas, initEvents and show in that order, so nothing
 * appears until the response arrives. Taps expand the ball: with one item the ball popup's own
 * content is swapped for the big view, and with more items a separate menu popup is shown. Delayed
 * messages on mTimeHandler fold the menu back and slide the idle ball half out of view.
 * mFloatWindowX/Y, isOutSideTouce and isBigViewShowing are shared by the touch handling, the
 * dismiss listeners and the timers.
 */
package sdk.tfun.com.shwebview.view;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.builder.PostBuilder;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.utils.AnimatorUtils;
import sdk.tfun.com.shwebview.utils.CommonUtils;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.utils.ResourceUtil;
import sdk.tfun.com.shwebview.utils.ToastUtils;

public class PopWindowManager {

    private Activity mActivity;

    /**
     * rootView is the window's decor view and is the anchor for every showAtLocation call.
     * mSmallView holds the ball and mBigView the expanded menu.
     */
    private View mBigView, mSmallView, rootView;
    /**
     * Hosts the ball; in single-item mode it also hosts the big view in place of the ball.
     */
    private PopupWindow mPopupFloatBall;
    /**
     * Created and used only when more than one item was loaded.
     */
    private PopupWindow mPopupFloatMenu;

    private Button btn_small;
    private Button btn_big;
    private Button btn_close;

    private AnimatorUtils mAnimatorUtils;

    /**
     * Set by a long press so that the following touch events open the close strip; cleared on
     * release or when the menu opens.
     */
    private boolean isLongClick = false;
    private boolean singleItem = false;
    /**
     * Maps each item title to its jump_url and is handed to BigViewFactory together with
     * mFloatItemList.
     */
    Map<String, String> itemActionMap = new HashMap<String, String>();
    List<FloatItem> mFloatItemList = new ArrayList<FloatItem>();

    /**
     * Pixel sizes filled in initViewsAndDatas; bigViewWidth and halfBigViewWidth stay 0 when there
     * is a single item.
     */
    private int deviceHeight, deviceWidth, bigBallWidth;
    private int bigViewWidth, halfBigViewWidth, halfSmallBallWidth;
    public static final int SMALL_BALL_WIDTH = 50;
    public static final int BIG_VIEW4_WIDTH = 230;

    /**
     * Held false around dismissals made by this class, so the dismiss listeners can tell them
     * apart from an outside tap.
     */
    private boolean isOutSideTouce = true;
    /**
     * True only in single-item mode while the big view occupies the ball popup.
     */
    private boolean isBigViewShowing = false;

    /**
     * mFloatWindowY is the top of whichever popup is showing; an X of 0 means the ball is docked
     * at the left edge.
     */
    private int mFloatWindowX, mFloatWindowY;

    private RelativeLayout mCloseView;
    private PopupWindow mPopupCloseWindow;
    /**
     * Set once the ball is dropped on the close button; from then on show() does nothing.
     */
    private boolean isRemoved = false;

    /**
     * Touch offset inside the button at ACTION_DOWN, subtracted from the raw coordinates so the
     * ball does not jump under the finger.
     */
    int mTouchStartX, mTouchStartY;
    private boolean mIsMoving;

    private static final int HIDE_BIG_VIEW = 2;
    private static final int HIDE_SMALL_VIEW = 1;
    private static final int SHOW_SMALL_VIEW = 3;

    /**
     * Delays in milliseconds for the messages above: the expanded menu folds after 4 s and the
     * idle ball hides after 2 s.
     */
    private static final int HIDE_BIG_TIME = 4000;
    private static final int HIDE_SMALL_TIME = 2000;
    private static final int SHOW_SMALL_TIME = 200;

    private String floatWindowServiceUrlRq = "https://sdk.game.example/api/float_ball_init.php";

    public PopWindowManager(Activity activity) {
        this.mActivity = activity;
        initItems();
    }

    /**
     * Created along with the instance, so messages are handled on the looper of the thread that
     * built this manager.
     */
    private Handler mTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_SMALL_VIEW:
                    if (mSmallView != null && btn_small != null) {
                        hideSmallView();
                    }
                    break;
                case HIDE_BIG_VIEW:
                    changeToFloatBall();
                    break;
                case SHOW_SMALL_VIEW:
                    // Queued 200 ms after the menu popup closes; it puts the ball back at the left
                    // edge at the Y that was converted from the menu's position.
                    if (!mActivity.isFinishing())
                    mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, mFloatWindowY);
                    btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
                    break;
            }
        }
    };

    private void initEvents() {
        // A true result while dragging consumes the event; false lets the button's click and
        // long-click listeners run.
        btn_small.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return dealWithOnTouchEvent(event);
            }
        });

        btn_small.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeToFloatMenu();
            }
        });

        btn_big.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeToFloatBall();
            }
        });

        // A menu item opens SHWebViewActivity with the item's jump_url and then folds the menu.
        BigViewFactory.getInstance(mActivity).setOnItemClickListener(new BigViewFactory.OnItemClickListener() {
            @Override
            public void click(String action) {
                LogUtils.logI("jump url : " + action, PopWindowManager.class);
                if (!mActivity.isFinishing()) {
                    Intent intent = new Intent(mActivity, SHWebViewActivity.class);
                    intent.putExtra("url", action);
                    mActivity.startActivity(intent);
                }
                changeToFloatBall();
            }
        });

        // Only records the long press; the close strip itself is opened by dealWithOnTouchEvent on
        // the next touch event.
        btn_small.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
                isLongClick = true;
                return false;
            }
        });
    }

    /**
     * 大悬浮球折叠成小球
     */
    private void changeToFloatBall() {
        // Cancels any half-hide slide and stops pending timers so that none of them acts on the
        // view that is being swapped.
        mSmallView.setX(0); // 复位
        removeTimer();
        if (!singleItem) {
            // Turns the menu's top back into the ball's top. If dip2px(25) is 50 and
            // halfBigViewWidth is 230, a middle menu at Y 420 gives a ball at Y 600.
            if (mFloatWindowY <= CommonUtils.dip2px(mActivity, 10)) {
                mFloatWindowY = 0;
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId(mActivity, "PopupAnimationTop"));
            } else if (mFloatWindowY >= deviceHeight - bigViewWidth - 30) {
                mFloatWindowY = deviceHeight - bigBallWidth;
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId(mActivity, "PopupAnimationBottom"));
            } else {
                mFloatWindowY += halfBigViewWidth - CommonUtils.dip2px(mActivity, 25);
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId(mActivity, "PopupAnimationMiddle"));
            }
            // With the flag off, the menu's dismiss listener neither moves Y a second time nor
            // queues its own timers; the two timers are queued here instead.
            isOutSideTouce = false;
            if (!mActivity.isFinishing())
            mPopupFloatMenu.dismiss();
            isOutSideTouce = true;
            startTimer(SHOW_SMALL_VIEW, SHOW_SMALL_TIME);
            startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
        } else {
            // Single item: the flag keeps the dismiss listener from re-showing the ball, because
            // this branch restores the small view itself.
            isOutSideTouce = false;
            if (!mActivity.isFinishing())
            mPopupFloatBall.dismiss();
            isOutSideTouce = true;
            mPopupFloatBall.setContentView(mSmallView);
            mPopupFloatBall.setWidth(bigBallWidth);
            mPopupFloatBall.setHeight(bigBallWidth);
            mFloatWindowX = 0;
            mPopupFloatBall.setOutsideTouchable(false);
            if (!mActivity.isFinishing())
            mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, mFloatWindowX, mFloatWindowY);
            isBigViewShowing = false;
            startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
        }
    }

    public void dismiss() {
        // Cleared first so the single-item dismiss listener does not show the ball again.
        isBigViewShowing = false;
        if (mPopupFloatBall != null)
            mPopupFloatBall.dismiss();
        if (mPopupFloatMenu != null)
            mPopupFloatMenu.dismiss();
        if (mPopupCloseWindow != null)
            mPopupCloseWindow.dismiss();
        // Runs last because dismissing the menu popup can queue show and hide messages from its
        // listener; these are removed here.
        removeTimer();
    }

    /**
     * A later show() rebuilds the views and their events in initWindowParams.
     */
    public void destroy() {
        // Only the views are dropped; the popup windows are kept and reused by the next show().
        dismiss();
        mSmallView = null;
        mBigView = null;
        mCloseView = null;
    }

    /**
     * 小球折叠成大悬浮球
     */
    private void changeToFloatMenu() {
        // Cancels pending timers, so a half-hide or fold queued earlier cannot act on the expanded
        // state.
        btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
        isLongClick = false;
        removeTimer();
        if (!singleItem) {
            if (!mActivity.isFinishing())
                mPopupFloatBall.dismiss();
            // Near the top the menu is pinned at Y 30. In the middle it is centred on the ball:
            // with Y 600, halfBigViewWidth 230 and dip2px(25) 50, the menu top is 420.
            if (mFloatWindowY < halfBigViewWidth) {
                mFloatWindowY = 30;
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId(mActivity, "PopupAnimationTop"));
            } else if (mFloatWindowY >= halfBigViewWidth
                    && mFloatWindowY < (deviceHeight - (halfBigViewWidth + CommonUtils.dip2px(mActivity, 25) + CommonUtils
                    .dip2px(mActivity, 30)))) {
                mFloatWindowY = mFloatWindowY - (halfBigViewWidth - CommonUtils.dip2px(mActivity, 25));
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId(mActivity, "PopupAnimationMiddle"));
            } else {
                // Near the bottom the menu is pinned so that its bottom sits 30 px above the
                // device height.
                mFloatWindowY = deviceHeight - bigViewWidth - 30;
                mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId(mActivity, "PopupAnimationBottom"));
            }
            if (!mActivity.isFinishing())
            mPopupFloatMenu.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 30, mFloatWindowY);
            startTimer(HIDE_BIG_VIEW, HIDE_BIG_TIME);
        } else {
            if (!mActivity.isFinishing())
            mPopupFloatBall.dismiss();
            // Single item: the ball popup takes the big view at a width of dip2px(130). Outside
            // touches are enabled so that an outside tap dismisses it and the dismiss listener
            // restores the ball.
            mPopupFloatBall.setContentView(mBigView);
            mPopupFloatBall.setWidth(CommonUtils.dip2px(mActivity, 130));
            mPopupFloatBall.setHeight(bigBallWidth);
            isBigViewShowing = true;
            mPopupFloatBall.setOutsideTouchable(true);
            if (!mActivity.isFinishing()) {
                mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, CommonUtils.dip2px(mActivity, 10),
                        mFloatWindowY);
            }
            startTimer(HIDE_BIG_VIEW, HIDE_BIG_TIME);
        }
    }

    private boolean dealWithOnTouchEvent(MotionEvent event) {
        // Each touch event cancels pending timers, so the ball never hides or folds while it is
        // being handled.
        removeTimer();
        if (isLongClick) {
            // Runs on every event while isLongClick is set, but showCloseWindow only builds the
            // strip when mCloseView is null, so it appears once.
            showCloseWindow();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getX();
                mTouchStartY = (int) event.getY();
                mIsMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen position minus the down offset gives the popup's top-left. A finger
                // at raw (300, 800) that went down 20 px into the button gives (280, 780).
                int x = (int) event.getRawX() - mTouchStartX;
                int y = (int) event.getRawY() - mTouchStartY;
                mFloatWindowX = x;
                mFloatWindowY = y;

                // Only Y is clamped, to the range 0 to deviceHeight minus bigBallWidth; X is left
                // as computed.
                if (mFloatWindowY < 0) {
                    mFloatWindowY = 0;
                } else if (mFloatWindowY >= deviceHeight - bigBallWidth) {
                    mFloatWindowY = deviceHeight - bigBallWidth;
                }
                // The popup moves only when both offsets exceed 3 px, and it counts as moving only
                // when X is right of the left edge.
                if (Math.abs(x) > 3 && Math.abs(y) > 3) {
                    if (mFloatWindowX > 0) {
                        mIsMoving = true;
                    } else {
                        mIsMoving = false;
                    }
                    // -1 keeps the current width and height
                    mPopupFloatBall.update(mFloatWindowX, mFloatWindowY, -1, -1, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a long press, a drop on the close button removes the ball for good;
                // otherwise the ball snaps back to the left edge.
                if (isLongClick && mCloseView != null) {
                    if (shouldRemoveView()) {
                        if (!mActivity.isFinishing()) {
                            mPopupFloatBall.dismiss();
                        }
                        isRemoved = true;
                    } else { // 复位
                        mFloatWindowX = 0;
                        mPopupFloatBall.update(mFloatWindowX, mFloatWindowY, -1, -1);
                    }
                    // The strip is dismissed and mCloseView cleared, so the next long press
                    // inflates a fresh strip.
                    if (!mActivity.isFinishing()) mPopupCloseWindow.dismiss();
                    isLongClick = false;
                    mCloseView = null;
                } else { // 复位
                    mFloatWindowX = 0;
                    mPopupFloatBall.update(mFloatWindowX, mFloatWindowY, -1, -1);
                }
                // The idle hide timer restarts after every release, whichever branch ran.
                startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
                break;
        }
        // When the ball is not being dragged, any half-hide slide is undone and false is returned,
        // so the button still receives its click and long click.
        if (!mIsMoving) {
            if (mFloatWindowX <= 0 || mAnimatorUtils.isSmallViewAnimRunning()) {
                mSmallView.setX(0);
                mAnimatorUtils.cancleSmallViewAnim();
                btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
            }
            return false;
        }
        return true;
    }

    private void showCloseWindow() {
        // Builds a full-width strip dip2px(120) high at the bottom of the screen, holding
        // btn_close.
        if (mCloseView == null) {
            mCloseView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity,
                    "close_view"), null);
            mCloseView.setLayoutParams(new ViewGroup.LayoutParams(deviceWidth, CommonUtils.dip2px(mActivity, 120)));
            btn_close = mCloseView.findViewById(ResourceUtil.getId(mActivity, "btn_close"));
            mPopupCloseWindow = new PopupWindow(mActivity);
            mPopupCloseWindow.setContentView(mCloseView);
            mPopupCloseWindow.setWidth(deviceWidth);
            mPopupCloseWindow.setHeight(CommonUtils.dip2px(mActivity, 120));
            mPopupCloseWindow.setBackgroundDrawable(new BitmapDrawable());
            int closeY = deviceHeight - CommonUtils.dip2px(mActivity, 120);
            if (!mActivity.isFinishing()) mPopupCloseWindow.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, closeY);
        }
    }

    private boolean shouldRemoveView() {
        // Compares btn_close's position inside the strip with the ball's X, and with the ball's
        // distance from the screen bottom. The result is true only when both differences are under
        // dip2px(25).
        float x = Math.abs(btn_close.getX() - mFloatWindowX);
        float y = Math.abs(deviceHeight - mFloatWindowY - btn_close.getBottom());
        if (x < CommonUtils.dip2px(mActivity, 25) && y < CommonUtils.dip2px(mActivity, 25)) {
            return true;
        }
        return false;
    }

    private void initViewsAndDatas() {
        deviceHeight = CommonUtils.getDeviceHeight(mActivity);
        deviceWidth = CommonUtils.getDeviceWidth(mActivity);
        // These device and ball sizes feed the clamping and snapping arithmetic used elsewhere.
        bigBallWidth = CommonUtils.dip2px(mActivity, 55);
        // The slide distance that hideSmallView uses to push the ball half off the left edge.
        halfSmallBallWidth = CommonUtils.dip2px(mActivity, SMALL_BALL_WIDTH) / 2;

        rootView = mActivity.getWindow().getDecorView();
        // One item uses the strip, two the small menu, and any other count the four-item size.
        switch (mFloatItemList.size()) {
            case 1:
                singleItem = true;
                break;
            case 2:
                bigViewWidth = CommonUtils.dip2px(mActivity, 180);
                halfBigViewWidth = bigViewWidth / 2;
                singleItem = false;
                break;
            case 3:
            case 4:
            default:
                bigViewWidth = CommonUtils.dip2px(mActivity, BIG_VIEW4_WIDTH);
                halfBigViewWidth = bigViewWidth / 2;
                singleItem = false;
                break;
        }
        // Views are built after the sizes and the item count are known; createBigView reads the
        // item list that was loaded.
        mSmallView = createSmallView();
        mBigView = createBigView();
        mAnimatorUtils = new AnimatorUtils(mActivity);
    }

    private View createBigView() {
        // The list and the map are handed to the shared factory before loadViews, so the big view
        // is built from the current items.
        BigViewFactory.getInstance(mActivity).setItemList(mFloatItemList);
        BigViewFactory.getInstance(mActivity).setItemAction(itemActionMap);

        View rootBigView = BigViewFactory.getInstance(mActivity).loadViews();
        btn_big = rootBigView.findViewById(ResourceUtil.getId(mActivity, "btn_big"));
        return rootBigView;
    }

    private View createSmallView() {
        View rootSmallView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "small_view"), null);
        btn_small = rootSmallView.findViewById(ResourceUtil.getId(mActivity, "btn_small"));
        return rootSmallView;
    }

    private void initItems() {
        // The sign value is getMD5 of UNAME, the game code and TIMESTAMP joined in that order, and
        // is sent along with those fields.
        Map<String, String> params = new HashMap<>();
        String sign = CommonUtils.getMD5(Constants.UNAME + "P0000232" + Constants.TIMESTAMP);
        params.put("uname", Constants.UNAME);
        params.put("game_code", "P0000232");
        params.put("timestamp", Constants.TIMESTAMP);
        params.put("extra", "icon_cha");
        params.put("sign", sign);
        LogUtils.logI("uid : " + Constants.UID, PopWindowManager.class);
        LogUtils.logI("url : " + floatWindowServiceUrlRq, PopWindowManager.class);
        ((PostBuilder) SHHttpUtils.getInstance().post().url(floatWindowServiceUrlRq)).params(params)
                .enqueue(new JsonResponseListener() {
                    @Override
                    public void onSuccess(int code, JSONObject response, JSONArray headers) {
                        LogUtils.logI("json : " + response, PopWindowManager.class);
                        try {
                            String ret = response.getString("ret");
                            // Any ret other than "0" leaves the manager with no views and nothing
                            // on screen.
                            if (ret.equals("0")) {
                                JSONObject msgObj = response.getJSONObject("msg");
                                if (msgObj != null) {
                                    // Items are appended in a fixed order (Account, Help, FB fans,
                                    // News, Recharge), and only for the keys the response
                                    // contains.
                                    if (msgObj.has("icon_usr")) {
                                        addItem("Account", msgObj, "icon_usr");
                                    }
                                    if (msgObj.has("icon_que")) {
                                        addItem("Help", msgObj, "icon_que");
                                    }
                                    if (msgObj.has("icon_fb")) {
                                        addItem("FB fans", msgObj, "icon_fb");
                                    }
                                    if (msgObj.has("icon_msg")) {
                                        addItem("News", msgObj, "icon_msg");
                                    }
                                    if (msgObj.has("icon_cha")) {
                                        addItem("Recharge", msgObj, "icon_cha");
                                    }
                                    // Sizes and views must exist before initEvents attaches
                                    // listeners to btn_small and btn_big, and before show() uses
                                    // the popups.
                                    initViewsAndDatas();
                                    initEvents();
                                    show();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response skips the whole UI setup and shows the
                            // exception message as a toast.
                            ToastUtils.showRToast(mActivity, e.getMessage());
                            LogUtils.logI(e.getMessage(), PopWindowManager.class);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int code, String errorMsg) {
                        // A failed request only shows a toast, so the ball never appears.
                        ToastUtils.showToast(mActivity, errorMsg);
                        LogUtils.logI(errorMsg, PopWindowManager.class);
                    }
                });
    }

    private void addItem(String title, JSONObject msgObj, String key) {
        try {
            // jump_url is read twice and the same value goes into the list and into the title map;
            // a missing key skips the item without a message.
            FloatItem item = new FloatItem(title, msgObj.getJSONObject(key).getString("jump_url"));
            mFloatItemList.add(item);
            itemActionMap.put(title, msgObj.getJSONObject(key).getString("jump_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示
     */
    public void show() {
        // Does nothing once the ball has been dropped on the close button; otherwise it shows the
        // ball at the left edge and starts the 2 s hide timer.
        if (!isRemoved) {
            initWindowParams();
            if (!mActivity.isFinishing()) mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, mFloatWindowY);
            startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
        }
    }

    private void initWindowParams() {
        // Rebuilds the views and re-attaches their listeners when destroy() has cleared them.
        if (mSmallView == null) {
            mSmallView = createSmallView();
            mBigView = createBigView();
            initEvents();
        }
        mSmallView.setX(0);
        btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_seletor"));
        mFloatWindowX = 0;
        // On the first show the ball starts at two thirds of the device height, for example at
        // 1280 when deviceHeight is 1920.
        if (mFloatWindowY == 0 && mPopupFloatBall == null) {
            mFloatWindowY = deviceHeight * 2 / 3;
        }
        if (mPopupFloatBall == null) {
            mPopupFloatBall = new PopupWindow(mActivity);
        }
        // Each show resets the ball popup to the small view, whatever content it held before.
        mPopupFloatBall.setContentView(mSmallView);
        mPopupFloatBall.setWidth(bigBallWidth);
        mPopupFloatBall.setHeight(bigBallWidth);

        mPopupFloatBall.setBackgroundDrawable(new BitmapDrawable());
        if (singleItem) {
            mPopupFloatBall.setOutsideTouchable(true);
            mPopupFloatBall.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Reacts only to outside taps while the big view is showing, turning the popup
                    // back into the ball at the same Y.
                    if (isOutSideTouce && isBigViewShowing) {
                        mPopupFloatBall.setContentView(mSmallView);
                        mPopupFloatBall.setWidth(bigBallWidth);
                        mPopupFloatBall.setHeight(bigBallWidth);
                        mFloatWindowX = 0;
                        if (!mActivity.isFinishing()) mPopupFloatBall.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, mFloatWindowX, mFloatWindowY);
                        isBigViewShowing = false;
                        mPopupFloatBall.setOutsideTouchable(false);
                        startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
                    }
                }

            });
        }
        if (!singleItem) {
            if (mPopupFloatMenu == null) {
                mPopupFloatMenu = new PopupWindow(mActivity);
            }
            mPopupFloatMenu.setContentView(mBigView);
            mPopupFloatMenu.setWidth(bigViewWidth);
            mPopupFloatMenu.setHeight(bigViewWidth);

            mPopupFloatMenu.setBackgroundDrawable(new BitmapDrawable());
            mPopupFloatMenu.setOutsideTouchable(true);
            mPopupFloatMenu.setAnimationStyle(ResourceUtil.getStyleId(mActivity, "PopupAnimationMiddle"));
            mPopupFloatMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // On an outside tap it applies the same conversion from menu top to ball top
                    // as changeToFloatBall, though its bottom threshold uses dip2px(10) instead of
                    // 30. It then queues the re-show and the hide.
                    if (isOutSideTouce) {
                        if (mFloatWindowY <= CommonUtils.dip2px(mActivity, 10)) {
                            mFloatWindowY = 0;
                        } else if (mFloatWindowY >= deviceHeight - bigViewWidth - CommonUtils.dip2px(mActivity, 10)) {
                            mFloatWindowY = deviceHeight - bigBallWidth;
                        } else {
                            mFloatWindowY = mFloatWindowY + (halfBigViewWidth - CommonUtils.dip2px(mActivity, 25));
                        }
                        startTimer(SHOW_SMALL_VIEW, SHOW_SMALL_TIME);
                        startTimer(HIDE_SMALL_VIEW, HIDE_SMALL_TIME);
                    }
                }

            });
        }
    }

    private void startTimer(int what, int time) {
        // A new Message per call; earlier messages with the same code are not removed here, so
        // callers run removeTimer first where needed.
        Message msg = new Message();
        msg.what = what;
        mTimeHandler.sendMessageDelayed(msg, time);
    }

    /**
     * Clears all three message codes, cancelling every pending show, hide and fold at once.
     */
    private void removeTimer() {
        mTimeHandler.removeMessages(HIDE_BIG_VIEW);
        mTimeHandler.removeMessages(HIDE_SMALL_VIEW);
        mTimeHandler.removeMessages(SHOW_SMALL_VIEW);
    }

    private void hideSmallView() {
        // Slides the ball left by half its width and swaps in the tf_hide drawable when the
        // animation ends; the update keeps the popup at the stored position.
        mAnimatorUtils.doHideSmallView(mSmallView, -halfSmallBallWidth, new AnimatorUtils.ViewAnimListener() {

            @Override
            public void end() {
                btn_small.setBackgroundResource(ResourceUtil.getDrawableId(mActivity, "tf_hide"));
            }
        });
        mPopupFloatBall.update(mFloatWindowX, mFloatWindowY, -1, -1);
    }
}
