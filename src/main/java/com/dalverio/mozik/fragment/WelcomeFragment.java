/*
 * Shows one page of a three-page welcome guide, picked by the "num" argument (0, 1 or 2), and
 * moves the host activity on to the next page. initView inflates the layout, keeps the views in
 * fields and wires the next button; onResume then calls initData, which depends on those fields.
 * initData sets each page's pictures and texts, and on page 0 it also plays a chained animation
 * once layout is done. When that animation ends, page 0 switches to its final picture and texts,
 * sets animationFinished and broadcasts ACTION_HELPANIM. Until then the next button ignores clicks
 * on page 0.
 */
package com.dalverio.mozik.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverio.mozik.R;
import com.dalverio.mozik.base.BaseFragment;
import com.dalverio.mozik.common.Action;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.ui.MainActivity;
import com.dalverio.mozik.ui.WelcomeActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class WelcomeFragment extends BaseFragment {
    /**
     * Only the page 0 animation's end listener sets this to true, and each onResume clears it; the
     * next button reads it.
     */
    public boolean animationFinished = false;  //动画是否完成

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before initData so that a page 0 shown again stays locked until its newly
        // started animation ends.
        animationFinished = false;
        initData();
    }

    private ImageView welcome_Img, temp_Img, welcomeImg_arrows,welcome_item_img_item4;
    private TextView tv_title, tv_des, tv_des1;
    private ImageView welcomeImg_hand, welcome_logo;
    private ImageButton ib_next;
    private LinearLayout welcome_item_layout, welcome_item_img_layout, welcome_item_text_layout;
    /**
     * Pages 0, 1 and 2 each get their own content; any other value leaves the layout's defaults.
     */
    private int mNum;

    @Override
    protected void initData() {
        // With no arguments the fragment falls back to page 0.
        mNum = getArguments() != null ? getArguments().getInt("num") : 0;
        if (mNum == 0) {
            welcome_Img.setImageResource(R.mipmap.welcome1);
            temp_Img.setImageResource(R.mipmap.welcome2);
            tv_title.setText("播放音乐");
            tv_des.setText("选择表情播放音乐");
            tv_des1.setText("长按首屏更换壁纸");
            // Starts see-through so startAnimator can fade welcome2 in over welcome1.
            temp_Img.setAlpha(0f);
            // Sizes and positions read as zero before layout, so the animation is built only on
            // the first global layout, when getMeasuredWidth and getX hold real values.
            ViewTreeObserver vto2 = welcome_item_layout.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself at once so the animation is built only once; the
                    // older remove method is used below API 16 because
                    // removeOnGlobalLayoutListener only exists from JELLY_BEAN on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        welcome_item_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        welcome_item_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // playSequentially runs these one after another: 3000 ms delay plus a 1000 ms
                    // fade, then 1000, 500, 500, 50, 50, 1000, 50, 1000 and 500 ms, which makes
                    // 8650 ms before the end listener fires.
                    AnimatorSet set = new AnimatorSet();
                    ObjectAnimator startAnimator = ObjectAnimator.ofFloat(temp_Img, "alpha", 0f, 1f);
                    startAnimator.setStartDelay(3000);
                    startAnimator.setDuration(1000);
                    temp_Img.getHeight();
                    ObjectAnimator show_Img = ObjectAnimator.ofFloat(welcomeImg_hand, "alpha", 0f, 1f);
                    show_Img.setDuration(1000);
                    ObjectAnimator down_move = ObjectAnimator.ofFloat(welcomeImg_hand, "translationX", 0f, 100f);
                    down_move.setDuration(500);
                    ObjectAnimator upmove = ObjectAnimator.ofFloat(welcomeImg_hand, "translationX", 0, 100f);
                    upmove.setDuration(500);
                    ObjectAnimator dis_Img = ObjectAnimator.ofFloat(welcomeImg_hand, "alpha", 1f, 0f);
                    dis_Img.setDuration(50);

                    ObjectAnimator show_logo = ObjectAnimator.ofFloat(welcome_item_layout, "alpha", 0f, 1f);
                    show_logo.setDuration(50);
                    // Slides the item row from its current x to temp_Img's width plus 11 px; for
                    // example, a width of 720 px gives 731.
                    ObjectAnimator hand_move = ObjectAnimator.ofFloat(welcome_item_layout, "translationX", welcome_item_layout.getX(), temp_Img.getMeasuredWidth() + 11);
                    hand_move.setDuration(1000);
                    Log.i("dd","welcome_item_layout.getMeasuredWidth()()" + welcome_item_layout.getX()+ welcome_item_layout.getMeasuredWidth() );
                    ObjectAnimator dis_logo = ObjectAnimator.ofFloat(welcome_logo, "alpha", 1f, 0f);
                    dis_logo.setDuration(50);
                    // Moves the image row up to -(width / 2.8); for example, a width of 720 px
                    // gives about -257.1.
                    ObjectAnimator logo_move = ObjectAnimator.ofFloat(welcome_item_img_layout, "translationY", welcome_item_img_layout.getY(),-(temp_Img.getMeasuredWidth()/2.8f ));
                    logo_move.setDuration(1000);
                    ObjectAnimator show_text = ObjectAnimator.ofFloat(welcome_item_text_layout, "alpha", 0f, 1f);
                    show_text.setDuration(500);
                    set.playSequentially(startAnimator,show_Img, down_move, upmove, dis_Img,show_logo, hand_move, dis_logo, logo_move, show_text);
                    // Every animator's start value is applied at once, so views used only later in
                    // the chain, such as the item row at alpha 0, already start in that state.
                    set.setupStartValues();
                    set.start();
                    // The listener is added after start, but the chain runs for several seconds,
                    // so onAnimationEnd still reaches it.
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The hand is hidden explicitly, and the page switches to its final
                            // image and texts before the next button is unlocked.
                            welcomeImg_hand.setAlpha(0f);
                            animationFinished = true;
                            welcome_Img.setImageResource(R.mipmap.welcome3);
                            tv_title.setText("夜间模式 & 定时关闭");
                            tv_des.setText("白天不懂夜的黑");
                            tv_des1.setText("陪你夜晚自动暂停");
                            // The broadcast goes out through the application context and does not
                            // depend on this fragment's host.
                            Intent intent = new Intent(Action.ACTION_HELPANIM);
                            MozikApplication.getInstance().sendBroadcast(intent);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                }
            });
        } else if (mNum == 1) {
            // Pages 1 and 2 have no animation, so the next button works on them at once.
            welcome_Img.setImageResource(R.mipmap.welcome4);
            tv_title.setText("播放控制");
            tv_des.setText("左右切歌");
            tv_des1.setText("上划分享 下划收藏");
        } else if (mNum == 2) {
            welcome_Img.setImageResource(R.mipmap.welcome5);
            tv_title.setText("收藏歌单");
            tv_des.setText("不同标示查看歌曲状态");
            tv_des1.setText("左划手势分享或删除歌曲");
            // The last page only changes the button icon; a click still sends NEXT_PAGE with obj
            // 3, and the host decides what that means.
            ib_next.setImageResource(R.mipmap.welcom_ok);
        }
    }

    @Override
    protected View initView() {
        // Inflated with no parent, so the host attaches the returned view.
        View view = View.inflate(getActivity(), R.layout.fragment_welcome, null);
        welcome_Img = (ImageView) view.findViewById(R.id.welcome_Img);
        temp_Img = (ImageView) view.findViewById(R.id.temp_Img);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // All text views share the typeface held in MainActivity's static field.
        tv_title.setTypeface(MainActivity.face);
        tv_des = (TextView) view.findViewById(R.id.tv_des);
        tv_des.setTypeface(MainActivity.face);
        tv_des1 = (TextView) view.findViewById(R.id.tv_des1);
        tv_des1.setTypeface(MainActivity.face);
        ib_next = (ImageButton) view.findViewById(R.id.ib_next);
        welcomeImg_hand = (ImageView) view.findViewById(R.id.welcome_hand);
        welcome_item_layout = (LinearLayout) view.findViewById(R.id.welcome_item);
        welcome_logo = (ImageView) view.findViewById(R.id.welcome_item_logo);
        welcome_item_img_layout = (LinearLayout) view.findViewById(R.id.welcome_item_img);
        welcome_item_text_layout = (LinearLayout) view.findViewById(R.id.welcome_item_text);
        welcome_item_img_item4 = (ImageView) view.findViewById(R.id.welcome_item_4);
        TextView welcome_item_text1 = (TextView) view.findViewById(R.id.welcome_item_text1);
        welcome_item_text1.setTypeface(MainActivity.face);
        TextView welcome_item_text2 = (TextView) view.findViewById(R.id.welcome_item_text2);
        welcome_item_text2.setTypeface(MainActivity.face);
        TextView welcome_item_text3 = (TextView) view.findViewById(R.id.welcome_item_text3);
        welcome_item_text3.setTypeface(MainActivity.face);
        TextView welcome_item_text4 = (TextView) view.findViewById(R.id.welcome_item_text4);
        welcome_item_text4.setTypeface(MainActivity.face);
        ib_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = MainActivity.NEXT_PAGE;
                // 第一页动画未完成前不允许翻页
                if (mNum == 0&&!animationFinished)
                    return;
                // The next page is sent as obj with NEXT_PAGE; mNum stays this page's number.
                msg.obj = mNum + 1;
                // Only MainActivity and WelcomeActivity hosts get the message; under any other
                // host the click does nothing.
                if(getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).getHandler().sendMessage(msg);
                else if(getActivity() instanceof WelcomeActivity)
                    ((WelcomeActivity) getActivity()).getHandler().sendMessage(msg);
            }
        });
        return view;
    }
}
