/*
 * Shows a question list under a row of filter buttons: who asked, subject, status and grade. Each
 * button opens a drop-down list popup. Picking an entry binds it to the button's holder, writes
 * its value into the matching field of the child QuestionListFragment's QuestionQuery and
 * refreshes the list; a null value means no filter. onResume sizes the buttons and popups to a
 * quarter or a third of the screen width, depending on whether the grade filter is shown, and
 * starts a user info sync that updates the unread-message badge. The ask button opens the question
 * form for a result that can trigger a list refresh.
 */
package cn.teltaren.coolschool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.coolschool.api.AuthApi;
import cn.teltaren.coolschool.model.AssignmentState;
import cn.teltaren.coolschool.model.Grade;
import cn.teltaren.coolschool.model.ProtocolData;
import cn.teltaren.coolschool.model.Subject;
import cn.teltaren.coolschool.model.User;
import cn.teltaren.coolschool.model.query.FilterItem;
import cn.teltaren.coolschool.model.query.QuestionQuery;
import cn.teltaren.coolschool.task.TaskExecutor;

import com.quarivio.http.proxy.ApiProxy;
import com.quarivio.util.ViewHierarchyUtils;
import com.quarivio.widget.ItemListPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Question list screen with four filter buttons (who, subject, status, grade) above a
 * QuestionListFragment. Picking a filter value writes it into the list's QuestionQuery and refreshes
 * the list.
 */
public class AnswerFragment extends com.quarivio.view.BaseFragment implements View.OnClickListener {

    /**
     * Result code that makes onActivityResult refresh the question list; the request code is not
     * checked, so this applies to any started activity that returns it.
     */
    public static final int RESULT_REFRESH = 1;
    /**
     * Request code passed when opening AskQuestionActivity.
     */
    public static final int REQUEST_ASK = 2;
    private static final String TAG = AnswerFragment.class.getSimpleName();
    private CoolSchoolApplication app = CoolSchoolApplication.getInstance();
    /**
     * Built once in the constructor, so the same list fragment and its query survive each
     * recreation of this fragment's view.
     */
    private QuestionListFragment contentFragment;
    /**
     * Cached after the first onCreateView and returned again on later calls; onDestroyView
     * detaches it from its parent so it can be added again.
     */
    private View rootView;
    private FragmentManager fragmentManager;
    private Button dynamicButton;
    private Button askButton;
    private TextView unreadCountText;
    private RelativeLayout topBar;
    /**
     * Handler created with the fragment; it runs the delayed refresh and the unread count update
     * on the thread that built the fragment.
     */
    private Handler handler = new Handler();
    /**
     * One holder per filter button; each keeps the button's views and the value of the entry
     * currently chosen.
     */
    private FilterMenuHolder<String, Long> whoHolder = new FilterMenuHolder<>();
    private FilterMenuHolder<String, String> subjectHolder = new FilterMenuHolder<>();
    private FilterMenuHolder<String, Long> statusHolder = new FilterMenuHolder<>();
    private FilterMenuHolder<String, String> gradeHolder = new FilterMenuHolder<>();
    /**
     * Entries for each filter; index 0 always carries a null value and is bound as the initial
     * choice.
     */
    private List<FilterItem<String, Long>> whoItems = new ArrayList<>();
    private List<FilterItem<String, String>> subjectItems = new ArrayList<>();
    private List<FilterItem<String, Long>> statusItems = new ArrayList<>();
    private List<FilterItem<String, String>> gradeItems = new ArrayList<>();
    /**
     * Popups for each filter, created in createContentView and resized on each resume.
     */
    private FilterPopMenu<String, Long> whoPopMenu;
    private FilterPopMenu<String, String> subjectPopMenu;
    private FilterPopMenu<String, Long> statusPopMenu;
    private FilterPopMenu<String, String> gradePopMenu;
    /**
     * Width shared by every filter button and popup, recomputed on each resume.
     */
    private int popWidth = 0;

    public AnswerFragment() {
        contentFragment = new QuestionListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The filter lists are filled only on the first view creation, before createContentView
        // binds their first entries; later calls reuse the cached view, so the lists keep the user
        // state seen at that time.
        if (rootView == null) {
            initFilterItems();
            rootView = createContentView(inflater, container);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = app.getCurrentUser();
        // With no user the count is 0, which hides the badge.
        showUnreadCount(user == null ? 0 : user.getMessageUnreadCount());
        popWidth = getResources().getDisplayMetrics().widthPixels;
        // With the grade filter visible, four buttons share the screen width, otherwise three: a
        // screen 1080 px wide gives 270 px or 360 px per button.
        if (user == null || user.getGrade() == null) {
            popWidth /= 4;
            gradeHolder.layout.setVisibility(View.VISIBLE);
        } else {
            popWidth /= 3;
            gradeHolder.layout.setVisibility(View.GONE);
        }
        // Button layouts and popups get the same width, so each drop-down is as wide as the button
        // it opens under.
        whoHolder.layout.getLayoutParams().width = popWidth;
        subjectHolder.layout.getLayoutParams().width = popWidth;
        statusHolder.layout.getLayoutParams().width = popWidth;
        gradeHolder.layout.getLayoutParams().width = popWidth;
        whoPopMenu.setWidth(popWidth);
        subjectPopMenu.setWidth(popWidth);
        statusPopMenu.setWidth(popWidth);
        gradePopMenu.setWidth(popWidth);
        // Refetches user info on every resume; the badge updates when the fetch completes, but
        // grade visibility only changes on a later resume.
        TaskExecutor.submit(new UserInfoSyncTask());
    }

    /**
     * Detaches the cached root from its old parent before the base teardown, because onCreateView
     * hands the same view back and a view that still has a parent cannot be added to a new
     * container.
     */
    @Override
    public void onDestroyView() {
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    private void initFilterItems() {
        // The first entry's null value clears the who filter.
        whoItems.add(new FilterItem<String, Long>("任何用户", null));
        // The own-questions entry exists only when a user is logged in at first view creation, and
        // its value is that user's sid.
        if (app.getCurrentUser() != null)
            whoItems.add(new FilterItem<String, Long>("我的提问", app.getCurrentUser().getSid()));
        subjectItems.add(new FilterItem<String, String>("任何科目", null));
        // Subject and grade entries use each item's name as the label and its sid as the value.
        for (Subject s : app.getQuestionSubjects()) {
            subjectItems.add(new FilterItem<String, String>(s.getName(), s.getSid()));
        }
        statusItems.add(new FilterItem<String, Long>("任何状态", null));
        // Status values are enum ordinals widened to long, so the first AssignmentState constant
        // maps to 0L and the second to 1L; reordering the enum changes the values sent in the
        // query.
        for (AssignmentState state : AssignmentState.values()) {
            statusItems.add(new FilterItem<String, Long>(state.getInfo(), ((long) state.ordinal())));
        }
        gradeItems.add(new FilterItem<String, String>("任何年级", null));
        for (Grade g : app.getGrades()) {
            gradeItems.add(new FilterItem<String, String>(g.getName(), g.getSid()));
        }
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = ViewHierarchyUtils.computeLayout(getActivity(), R.layout.fragment_answer);
        fragmentManager = getChildFragmentManager();
        unreadCountText = (TextView) view.findViewById(R.id.txt_msg_num);
        askButton = (Button) view.findViewById(R.id.btn_ask);
        askButton.setOnClickListener(this);
        dynamicButton = (Button) view.findViewById(R.id.btn_dynamic_state);
        dynamicButton.setOnClickListener(this);
        whoHolder.layout = (RelativeLayout) view.findViewById(R.id.who_layout);
        whoHolder.textView = (TextView) view.findViewById(R.id.who_txt);
        // Each holder's textView is assigned before bindItem, which writes the label into it; the
        // icon is tinted orange_deep, the same resting color the popup's dismiss listener
        // restores.
        whoHolder.bindItem(whoItems.get(0));
        whoHolder.imageView = (ImageView) view.findViewById(R.id.who_img);
        whoHolder.imageView.setColorFilter(getResources().getColor(R.color.orange_deep));
        subjectHolder.layout = (RelativeLayout) view.findViewById(R.id.subject_layout);
        subjectHolder.textView = (TextView) view.findViewById(R.id.subject_txt);
        subjectHolder.bindItem(subjectItems.get(0));
        subjectHolder.imageView = (ImageView) view.findViewById(R.id.subject_img);
        subjectHolder.imageView.setColorFilter(getResources().getColor(R.color.orange_deep));
        statusHolder.layout = (RelativeLayout) view.findViewById(R.id.status_layout);
        statusHolder.textView = (TextView) view.findViewById(R.id.status_txt);
        statusHolder.bindItem(statusItems.get(0));
        statusHolder.imageView = (ImageView) view.findViewById(R.id.status_img);
        statusHolder.imageView.setColorFilter(getResources().getColor(R.color.orange_deep));
        gradeHolder.layout = (RelativeLayout) view.findViewById(R.id.grade_layout);
        gradeHolder.textView = (TextView) view.findViewById(R.id.grade_txt);
        gradeHolder.bindItem(gradeItems.get(0));
        gradeHolder.imageView = (ImageView) view.findViewById(R.id.grade_img);
        gradeHolder.imageView.setColorFilter(getResources().getColor(R.color.orange_deep));
        // Popups must exist before the FilterClickListener instances below, whose constructors
        // register the item click handlers on them.
        whoPopMenu = new FilterPopMenu<>(getActivity(), whoHolder);
        whoPopMenu.setItemList(whoItems);
        subjectPopMenu = new FilterPopMenu<>(getActivity(), subjectHolder);
        subjectPopMenu.setItemList(subjectItems);
        statusPopMenu = new FilterPopMenu<>(getActivity(), statusHolder);
        statusPopMenu.setItemList(statusItems);
        gradePopMenu = new FilterPopMenu<>(getActivity(), gradeHolder);
        gradePopMenu.setItemList(gradeItems);
        // The filter type constant tells the shared item handler which QuestionQuery field to set.
        whoHolder.layout.setOnClickListener(new FilterClickListener<>(whoHolder, whoPopMenu, FilterClickListener.FILTER_WHO));
        subjectHolder.layout.setOnClickListener(new FilterClickListener<>(subjectHolder, subjectPopMenu, FilterClickListener.FILTER_SUBJECT));
        statusHolder.layout.setOnClickListener(new FilterClickListener<>(statusHolder, statusPopMenu, FilterClickListener.FILTER_STATUS));
        gradeHolder.layout.setOnClickListener(new FilterClickListener<>(gradeHolder, gradePopMenu, FilterClickListener.FILTER_GRADE));
        // Places the question list into R.id.content through the child fragment manager.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, contentFragment);
        transaction.commit();
        topBar = (RelativeLayout) view.findViewById(R.id.top_bar);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The ask screen is opened for a result, so that RESULT_REFRESH can reload the list; the
        // message screen is opened without one.
        switch (v.getId()) {
            case R.id.btn_ask:
                intent.setClass(getActivity(), AskQuestionActivity.class);
                startActivityForResult(intent, REQUEST_ASK);
                break;
            case R.id.btn_dynamic_state:
                intent.setClass(getActivity(), MessageDynamicListActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens MessageDynamicListActivity in the same way as the dynamic button.
     */
    public void onDynamic(View view) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MessageDynamicListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked: RESULT_REFRESH from any request schedules a list
        // refresh on the handler 50 ms later instead of running it inline.
        switch (resultCode) {
            case RESULT_REFRESH:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentFragment.getCtrl().refresh();
                    }
                }, 50);
                break;
        }
    }

    /**
     * Hides the badge for zero or negative counts and otherwise shows the number; a count of 3
     * gives the text "3".
     */
    private final void showUnreadCount(int num) {
        if (num <= 0) {
            unreadCountText.setVisibility(View.GONE);
        } else {
            unreadCountText.setVisibility(View.VISIBLE);
            unreadCountText.setText(String.valueOf(num));

        }
    }

    /**
     * Opens a filter popup on click and, through the item handler it installs on that popup,
     * applies the chosen entry to the list query.
     */
    private final class FilterClickListener<K, V> implements View.OnClickListener {

        /**
         * Selects which QuestionQuery setter the item handler calls.
         */
        public static final int FILTER_WHO = 0;
        public static final int FILTER_SUBJECT = 1;
        public static final int FILTER_STATUS = 2;
        public static final int FILTER_GRADE = 3;

        private FilterMenuHolder<K, V> holder;
        private FilterPopMenu<K, V> popMenu;
        private int filterType;

        public FilterClickListener(FilterMenuHolder<K, V> holder, FilterPopMenu<K, V> popMenu, int filterType) {
            this.holder = holder;
            this.popMenu = popMenu;
            this.filterType = filterType;
            popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Binding updates both the button label and holder.value from the clicked
                    // entry in the popup's own list.
                    FilterClickListener.this.holder.bindItem(FilterClickListener.this.popMenu.getItemList().get(position));
                    // The outer holder fields read below are the same objects passed to this
                    // listener in createContentView, so each value read is the one just bound.
                    QuestionQuery page = contentFragment.getCtrl().getPage();
                    switch (FilterClickListener.this.filterType) {
                        case FILTER_WHO:

                            page.setUserSid(whoHolder.value);
                            break;
                        case FILTER_SUBJECT:

                            page.setSubjectSid(subjectHolder.value);

                            break;

                        case FILTER_STATUS:

                            page.setState(statusHolder.value);

                            break;

                        case FILTER_GRADE:

                            page.setGradeSid(gradeHolder.value);

                            break;
                    }
                    // Reloads the list with the changed query, then closes the popup, whose
                    // dismiss listener restores the button's normal colors.
                    contentFragment.getCtrl().refresh();
                    FilterClickListener.this.popMenu.dismiss();
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Highlights the button while its popup is open: orange background with white text and
            // icon, all undone on dismiss.
            holder.layout.setBackgroundResource(R.color.orange_deep);
            holder.textView.setTextColor(Color.WHITE);
            holder.imageView.setColorFilter(Color.WHITE);
            // The popup opens below the tapped button layout.
            popMenu.showAsDropDown(v);
        }
    }

    /**
     * List popup of filter entries tied to one holder; it resets that holder's button styling when
     * closed.
     */
    private final class FilterPopMenu<K, V> extends ItemListPopup<FilterItem<K, V>> {
        private FilterMenuHolder<K, V> holder;

        public FilterPopMenu(Context context, FilterMenuHolder<K, V> holder) {
            // The initial width comes from a dimension scaled by ViewHierarchyUtils.getScale();
            // onResume later replaces it through setWidth.
            super(context, R.layout.widget_popmenu, R.id.listView, ViewHierarchyUtils.convertFloatToInt(context.getResources().getDimensionPixelSize(R.dimen.fragment_answer_popmenu_width) * ViewHierarchyUtils.getScale()), ViewGroup.LayoutParams.WRAP_CONTENT);
            this.holder = holder;
            popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
            // Captured once so the layout listener can cap the list height.
            final int screenHeightPx = context.getResources().getDisplayMetrics().heightPixels;
            // Keeps the scrollbar visible, so it shows that a capped list has more entries.
            listView.setScrollbarFadingEnabled(false);
            listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Caps the list at half the screen height, rounded: a screen 1920 px tall
                    // gives 960 px; shorter lists keep their own height.
                    int maxHeight = (int) (screenHeightPx / 2.0f + 0.5f);
                    if (listView.getHeight() > maxHeight) {
                        ViewGroup.LayoutParams lp = listView.getLayoutParams();
                        lp.height = maxHeight;
                    }
                }
            });
            // Restores the normal background and the orange_deep text and icon after any
            // dismissal, including the one the item handler triggers.
            this.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    FilterPopMenu.this.holder.layout.setBackgroundResource(R.drawable.item_tabspec_bg_noraml);
                    FilterPopMenu.this.holder.textView.setTextColor(AnswerFragment.this.getResources().getColor(R.color.orange_deep));
                    FilterPopMenu.this.holder.imageView.setColorFilter(AnswerFragment.this.getResources().getColor(R.color.orange_deep));
                }
            });
        }

        @Override
        public View generateItemView(int position, View convertView, ViewGroup parent, List<FilterItem<K, V>> itemsData) {
            TextView itemText;
            // Recycled rows keep their TextView in the tag, so the lookup happens only when a row
            // is first built.
            if (convertView == null) {
                convertView = ViewHierarchyUtils.computeLayout(context, R.layout.widget_pomenu_item);
                itemText = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(itemText);
            } else {
                itemText = (TextView) convertView.getTag();
            }
            // Positions past the data leave the row's old text unchanged.
            if (position < itemsData.size()) {
                // String.valueOf turns the key into its label and gives "null" for a null key.
                itemText.setText(String.valueOf(itemsData.get(position).getKey()));
            }
            return convertView;
        }

        /**
         * Sets the underlying PopupWindow width; onResume calls it with the per-button width.
         */
        public void setWidth(int width) {
            popupWindow.setWidth(width);
        }

    }

    /**
     * View references and the current value of one filter button.
     */
    private final class FilterMenuHolder<K, V> {
        RelativeLayout layout;    // 筛选按钮的容器
        TextView textView;        // 筛选按钮上显示的文字
        ImageView imageView;
        /**
         * Value of the chosen entry; null means no filter on that query field.
         */
        V value;


        /**
         * Shows the entry's key on the button and keeps its value; textView must be set before the
         * first call.
         */
        void bindItem(FilterItem<K, V> kv) {
            textView.setText(String.valueOf(kv.getKey()));
            value = kv.getValue();
        }


    }

    /**
     * Fetches the current user's info from AuthApi and merges it into the app's user; it is
     * submitted to TaskExecutor on each resume.
     */
    private final class UserInfoSyncTask implements Runnable {
        @Override
        public void run() {
            ProtocolData<User> result = ApiProxy.getProxy(AuthApi.class).info(null);
            // Invalid replies and replies without data change nothing, so the badge stays as it
            // is.
            if (ProtocolData.validate(result) && result.getData() != null) {
                CoolSchoolApplication app = CoolSchoolApplication.getInstance();
                User user = app.getCurrentUser();
                // Copies the fetched fields into the existing user object instead of replacing it,
                // then stores that object back with setUser.
                User fetched = result.getData();
                user.setSid(fetched.getSid());
                user.setType(fetched.getType());
                user.setGrade(fetched.getGrade());
                user.setMessageUnreadCount(fetched.getMessageUnreadCount());
                user.setAccount(fetched.getAccount());
                user.setVerifyState(fetched.getVerifyState());
                user.setVerifyMessage(fetched.getVerifyMessage());
                user.setName(fetched.getName());
                user.setAvatar(fetched.getAvatar());
                user.setAllowAnswer(fetched.isAllowAnswer());
                app.setUser(user);
                postUnreadCount();
            }
        }

        private final void postUnreadCount() {
            // Posts through the fragment's handler so that showUnreadCount updates the badge on
            // the handler's thread, not the task's.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showUnreadCount(CoolSchoolApplication.getInstance().getCurrentUser().getMessageUnreadCount());
                }
            });
        }
    }

}
