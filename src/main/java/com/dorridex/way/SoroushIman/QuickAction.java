/*
 * Builds and places a popup menu of action items next to an anchor view, in a vertical or a
 * horizontal layout chosen once in the constructor. Callers queue ActionItem entries with
 * addActionItem, may change the animation style or track flag, then call show. show measures the
 * root, picks a window animation from the requested x, turns every queued item into an inflated
 * row on the track container, and opens the window at the given x with a clamped y. While rows are
 * built, the widest measured title widths are kept in two fields that only grow.
 */
package com.dorridex.way.SoroushIman;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The QuickAction dialog that pops up at a given position.<br/>
 * <br/>
 * Uses the vertical (v_quickaction.xml) or horizontal (h_quickaction.xml) layout.
 * <br/>
 * @see ActionItem
 * @see CustomPopupWindow
 */
public class QuickAction extends CustomPopupWindow {
        /**
         * Set by the constructor and read throughout: true selects the v_ layouts and ids and the
         * English subtitle handling, false the h_ ones with a blue title.
         */
        public boolean Is_v = false;
        /**
         * Widest title text width measured so far plus the icon width, in pixels; it starts at -1,
         * so the first measured title always replaces it.
         */
        int max_wid = -1;
        /**
         * Widest English subtitle width measured so far in vertical mode, in pixels; starting at
         * 0, it is only raised by a subtitle wider than zero.
         */
        int max_wid_en = 0;

        /**
         * Animation style chosen from the horizontal position of the popup.
         */
        public static final int ANIM_AUTO = 4;

        /**
         * Animation style that make the popup seems to grow from the center.
         */
        public static final int ANIM_GROW_FROM_CENTER = 3;

        /**
         * Animation style that make the popup seems to grow from the left.
         */
        public static final int ANIM_GROW_FROM_LEFT = 1;

        /**
         * Animation style that make the popup seems to grow from the right.
         */
        public static final int ANIM_GROW_FROM_RIGHT = 2;
        /**
         * Assigned only in vertical mode, so it stays null for a horizontal popup.
         */
        public ScrollView scrol_v;
        /**
         * Container that receives one inflated row per action item; it is looked up from v_tracks
         * or h_tracks to match the layout.
         */
        public ViewGroup mTrack;
        /**
         * Assigned only in horizontal mode, so it stays null for a vertical popup.
         */
        public HorizontalScrollView scrol_h;
        private final LayoutInflater inflater;
        private final Context context;
        /**
         * Items kept in insertion order; createActionList turns them into rows in the same order.
         */
        private ArrayList<ActionItem> actionList;
        private final View root;
        private final Animation mTrackAnim;
        /**
         * Holds one of the ANIM_ constants; setAnimationStyle does nothing for any other value.
         */
        private int animStyle;
        private boolean animateTrack;

        /**
         * Constructor.
         *
         * @param anchor
         *    {@link View} on where the popup should be displayed. Should be a
         *    button or a text
         */
        public QuickAction(final View anchor, final boolean is_v) {
                // The base class gets the anchor first; show later reads anchor, window and
                // windowManager, none of which are declared in this class.
                super(anchor);
                Is_v = is_v;
                this.actionList = new ArrayList<ActionItem>();
                this.context = anchor.getContext();
                this.inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (Is_v) {
                        // Inflating with a null parent means the XML root's layout params are not
                        // applied, which is why show sets WRAP_CONTENT params on the root
                        // explicitly.
                        this.root = (ViewGroup) inflater.inflate(R.layout.v_quickaction,
                                        null);
                        scrol_v = (ScrollView) this.root.findViewById(R.id.v_scroll);
                } else {
                        this.root = (ViewGroup) inflater.inflate(R.layout.h_quickaction,
                                        null);
                        scrol_h = (HorizontalScrollView) this.root
                                        .findViewById(R.id.h_scroll);
                }
                // The inflated root becomes the popup content; the track container is later looked
                // up in this same view tree.
                setContentView(this.root);
                this.mTrackAnim = AnimationUtils.loadAnimation(anchor.getContext(),
                                R.anim.rail);
                // Worked values of the curve: t = 0 gives -0.01, the peak of 1.2 comes near t =
                // 0.71 (where 1.55t equals 1.1), and t = 1 gives 0.9975, so the motion overshoots
                // and settles just short of 1.
                this.mTrackAnim.setInterpolator(new Interpolator() {
                        @Override
                        public float getInterpolation(final float t) {
                                // Pushes past the target area, then snaps back into place.
                                // Equation for graphing: 1.2-((x*1.55)-1.1)^2
                                final float inner = (t * 1.55f) - 1.1f;
                                return 1.2f - inner * inner;
                        }
                });
                if (Is_v) {
                        this.mTrack = (ViewGroup) this.root.findViewById(R.id.v_tracks);
                } else {
                        this.mTrack = (ViewGroup) this.root.findViewById(R.id.h_tracks);
                }
                // Defaults: the animation is picked from x, and the track flag is on.
                this.animStyle = ANIM_AUTO;
                this.animateTrack = true;
        }

        /**
         * Enable/Disable track animation
         *
         * @param animateTrack
         *    Flag to do track animation
         */
        public void animateTrack(final boolean animateTrack) {
                this.animateTrack = animateTrack;
        }

        /**
         * Set animation style
         *
         * @param animStyle
         *    animation style, default is set to ANIM_AUTO
         */
        public void setAnimStyle(final int animStyle) {
                this.animStyle = animStyle;
        }

        /**
         * Add action item
         *
         * @param action
         *    {@link ActionItem}
         */
        public void addActionItem(final ActionItem action) {
                actionList.add(action);
        }

        /**
         * Show popup at the given position
         */
        public void show(int x, final int y) {
                // preShow gets the orientation flag before any measuring or placement happens
                // here.
                preShow(Is_v);
                final int[] location = new int[2];
                this.anchor.getLocationOnScreen(location);
                this.root.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT));
                // The measured height feeds the vertical centring below; the rows themselves are
                // added by createActionList only after this measurement.
                this.root.measure(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                final int rootHeight = this.root.getMeasuredHeight();
                final int screenWidth = windowManager.getDefaultDisplay().getWidth();
                final int screenHeight = this.windowManager.getDefaultDisplay()
                                .getHeight();
                // onTop is true when y lies in the upper half; for example, with a height of 1920,
                // y = 960 keeps it true and y = 961 makes it false.
                boolean onTop = true;
                if (y > screenHeight / 2) {
                        onTop = false;
                }
                setAnimationStyle(screenWidth, x, onTop);
                createActionList();
                // Centres the popup on y, then clamps it: y = 1000 with a 400 px root gives 800,
                // and y = 100 gives -100, which is raised to 20. The bottom clamp runs last, so it
                // wins over the 20 px floor when the root is taller than the screen minus 20.
                int yPos = y - (rootHeight / 2);
                if (yPos < 20) {
                        yPos = 20;
                }
                if (yPos < 20) {
                        yPos = 20;
                }
                if (yPos + rootHeight > screenHeight) {
                        yPos = screenHeight - rootHeight;
                }
                // A vertical popup ignores the computed position and opens at the top edge.
                if (Is_v) {
                        yPos = 0;
                }
                // x is passed unchanged with no gravity, so it is an absolute offset from the left
                // edge.
                this.window.showAtLocation(this.anchor,
                                Gravity.NO_GRAVITY, x, yPos);
        }

        /**
         * Set animation style
         *
         * @param screenWidth
         *    screen width
         * @param requestedX
         *    distance from left edge
         * @param onTop
         *    not used; the pop-up styles are always chosen
         */
        private void setAnimationStyle(final int screenWidth,
                        final int requestedX, final boolean onTop) {
                // The requested x is tested against quarters of the screen
                // width. For example, with a width of 1080 the quarter is 270, so x = 200 gives a
                // left style, x = 400 a center style and x = 900 a right style.
                // upFlag stays 0 here, so every branch below picks a PopUpMenu style.
                int upFlag = 0;
                // Values other than the four ANIM_ constants match no case, which leaves the
                // window's animation style as it was.
                switch (this.animStyle) {
                        case ANIM_GROW_FROM_LEFT:
                                this.window
                                                .setAnimationStyle(upFlag == 1 ? R.style.Animations_PopDownMenu_Left
                                                                : R.style.Animations_PopUpMenu_Left);
                                break;
                        case ANIM_GROW_FROM_RIGHT:
                                this.window
                                                .setAnimationStyle(upFlag == 0 ? R.style.Animations_PopUpMenu_Right
                                                                : R.style.Animations_PopDownMenu_Right);
                                break;
                        case ANIM_GROW_FROM_CENTER:
                                this.window
                                                .setAnimationStyle(upFlag == 0 ? R.style.Animations_PopUpMenu_Center
                                                                : R.style.Animations_PopDownMenu_Center);
                                break;
                        case ANIM_AUTO:
                                // The quarter uses integer division, so a width of 1081 gives 270:
                                // x = 270 picks left, x = 271 to 809 picks center, and x = 810 (3
                                // * 270) or more picks right.
                                if (requestedX <= screenWidth / 4) {
                                        this.window
                                                        .setAnimationStyle(upFlag == 1 ? R.style.Animations_PopDownMenu_Left
                                                                        : R.style.Animations_PopUpMenu_Left);
                                } else if (requestedX > screenWidth / 4
                                                && requestedX < 3 * (screenWidth / 4)) {
                                        this.window
                                                        .setAnimationStyle(upFlag == 1 ? R.style.Animations_PopDownMenu_Center
                                                                        : R.style.Animations_PopUpMenu_Center);
                                } else {
                                        this.window
                                                        .setAnimationStyle(upFlag == 0 ? R.style.Animations_PopUpMenu_Right
                                                                        : R.style.Animations_PopDownMenu_Right);
                                }
                                break;
                }
        }

        /**
         * Create action list
         */
        private void createActionList() {
                View view;
                String title;
                String title_en;
                Typeface face;
                Drawable icon;
                OnClickListener listener;
                // index starts at 1, so rows go in from child position 1 onward and the track's
                // first child stays ahead of them. addView needs the track to already hold at
                // least one child, or inserting at index 1 throws.
                for (int i = 0, index = 1; i < this.actionList.size(); index++, i++) {
                        title = this.actionList.get(i).getTitle();
                        title_en = this.actionList.get(i).getTitle_en();
                        face = this.actionList.get(i).getFace();
                        icon = this.actionList.get(i).getIcon();
                        listener = this.actionList.get(i).getListener();
                        // Besides building the row, this call updates max_wid and max_wid_en.
                        view = getActionItem(title, title_en, icon, listener, face);
                        // Set on the row after inflation, so it takes focus and clicks whether or
                        // not a listener was attached.
                        view.setFocusable(true);
                        view.setClickable(true);
                        this.mTrack.addView(view, index);
                }
        }

        /**
         * Get action item {@link View}
         *
         * @param title
         *    action item title
         * @param icon
         *    {@link Drawable} action item icon
         * @param listener
         *    {@link OnClickListener} action item listener
         * @return action item {@link View}
         */
        private View getActionItem(final String title, final String title_en,
                        final Drawable icon, final OnClickListener listener,
                        final Typeface face) {
                RelativeLayout container;
                ImageView img;
                TextView text;
                if (Is_v) {
                        container = (RelativeLayout) this.inflater.inflate(
                                        R.layout.v_action_item, null);
                        img = (ImageView) container.findViewById(R.id.v_icon);
                        text = (TextView) container.findViewById(R.id.v_title);
                        final TextView text_en = (TextView) container
                                        .findViewById(R.id.v_title_en);
                        // The subtitle is measured with a Paint that copies the TextView's
                        // typeface and pixel text size, so the bounds match how the view draws it.
                        if (title_en != null) {
                                text_en.setText(title_en);
                                Paint my_paint = new Paint();
                                my_paint.setTypeface(text_en.getTypeface());
                                my_paint.setTextSize(text_en.getTextSize());
                                Rect dst = new Rect();
                                my_paint.getTextBounds(title_en, 0, title_en.length(), dst);
                                int max_wid_t = dst.width();
                                if (max_wid_t > max_wid_en) {
                                        max_wid_en = max_wid_t;
                                }
                        } else {
                                // GONE removes the subtitle from layout entirely instead of
                                // leaving an empty gap.
                                text_en.setVisibility(View.GONE);
                        }
                } else {
                        container = (RelativeLayout) this.inflater.inflate(
                                        R.layout.h_action_item, null);
                        img = (ImageView) container.findViewById(R.id.h_icon);
                        text = (TextView) container.findViewById(R.id.h_title);
                        // Only horizontal rows get the blue title colour; vertical rows keep the
                        // layout's colour.
                        text.setTextColor(Color.BLUE);
                }
                if (icon != null) {
                        img.setImageDrawable(icon);
                } else {
                        // A missing icon is removed from layout with GONE instead of showing an
                        // empty image.
                        img.setVisibility(View.GONE);
                }
                if (title != null) {
                        text.setText(title);
                        // A custom typeface also enlarges the title to 27 scaled pixels, the
                        // default unit of setTextSize(float), and pads it by 15 px on each side.
                        // The measurement below runs afterwards, so it uses the enlarged size.
                        if (face != null) {
                                text.setTypeface(face);
                                text.setTextSize(27);
                                text.setPadding(15, 15, 15, 15);
                        }
                        Paint my_paint = new Paint();
                        my_paint.setTypeface(text.getTypeface());
                        my_paint.setTextSize(text.getTextSize());
                        Rect dst = new Rect();
                        my_paint.getTextBounds(title, 0, title.length(), dst);
                        int max_wid_t = dst.width();
                        // The icon width is added to the text width before comparing with max_wid;
                        // for example, 180 px of text beside an image reporting 0 px raises
                        // max_wid from -1 to 180.
                        if (max_wid_t + img.getWidth() > max_wid) {
                                max_wid = max_wid_t + img.getWidth();
                        }
                } else {
                        // A null title hides the text view and leaves max_wid unchanged.
                        text.setVisibility(View.GONE);
                }
                // Without a listener the row is still clickable, but a tap does nothing.
                if (listener != null) {
                        container.setOnClickListener(listener);
                }
                return container;
        }
}
