/*
 * Lets the user write a reply to one customer-service issue in a non-cancelable dialog. It shows
 * the issue's type and order id, takes emoji-free text and images picked through PictureSelector,
 * and sends them with CustomerServiceManager.newReply. The issue comes in through newInstance and
 * is read back from the arguments in onCreate; onViewCreated then binds the views that
 * onCreateView looked up. An image pick leaves through addImage with the target slot packed into
 * the request code, and comes back through onActivityResult into loadImageCallback, which edits
 * localMediaList and hands it to the adapter again. Back, cancel and a successful send all pass
 * control to CustomerServiceReplyFragment.open.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.veldatix.sdk.R;
import com.veldatix.sdk.adapter.IssuesImageAdapter;
import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerServiceManager;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Issues;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Reply;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.ui.EmojiExcludeFilter;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NewReplyFragment extends BaseDialogFragment implements View.OnClickListener {
    public static String TAG = NewReplyFragment.class.getSimpleName();
    /**
     * Prefix for image-pick request codes. 0xF << 18 is 0x3C0000, which lies inside the 0xFF0000
     * mask that onActivityResult applies, and it leaves the low four bits free for the slot
     * position.
     */
    public static final int PREFIX_LOAD_IMAGE_REQ = (0xF << 18);
    private View backView;
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleTextView;
    private TextView issuesTypeTextView;
    private TextView issuesOrderIdTextView;
    private EditText replyContentEditText;
    private ProgressBar progressBar;
    private View contentView;
    private RecyclerView imageRecycleView;
    IssuesImageAdapter adapter;

    private String[] issuesIds;
    private Issues issues;
    /**
     * Images chosen so far, in slot order. A slot's index is the position that addImage and
     * deleteImage receive, and confirm sends the paths in this order.
     */
    private List<LocalMedia> localMediaList = new ArrayList<LocalMedia>();

    public Issues getIssues() {
        return issues;
    }

    public void setIssues(Issues issues) {
        this.issues = issues;
    }



    /**
     * The issue is supplied here and kept in the arguments, which onCreate reads back, so a
     * recreated fragment has it too. onViewCreated reads it without a null check.
     */
    public static NewReplyFragment newInstance(Issues issues) {
        NewReplyFragment fragment = new NewReplyFragment();
        fragment.setIssues(issues);
        // Kept in the arguments as well, for the fragment that the system recreates.
        Bundle arguments = new Bundle();
        arguments.putSerializable("issues", issues);
        fragment.setArguments(arguments);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be built through newInstance, because the arguments are
        // dereferenced here without a check.
        issues = (Issues) getArguments().getSerializable("issues");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.com_veldatix_sdk_new_reply, container, false);
        backView = view.findViewById(R.id.view_back);
        titleTextView = view.findViewById(R.id.tv_title);
        issuesTypeTextView = view.findViewById(R.id.tv_issues_type);
        issuesOrderIdTextView = view.findViewById(R.id.tv_issues_order_id);
        replyContentEditText = view.findViewById(R.id.et_content_reply);
        imageRecycleView  = view.findViewById(R.id.rv_issues_image);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        progressBar = view.findViewById(R.id.progressBar);
        contentView = view.findViewById(R.id.content);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setFilters replaces the whole filter array, so from here on only the emoji filter
        // applies to the reply text.
        InputFilter[] filters ={new EmojiExcludeFilter()};
        replyContentEditText.setFilters(filters);
        String[] issuesTypeArray = getActivity().getResources().getStringArray(R.array.com_veldatix_sdk_issues_type);
        // The issue type is used directly as an index into the type-name array, so it must lie
        // between 0 and the array length minus one. For example, type 2 shows the third entry.
        int type = issues.getIssuesType();
        issuesTypeTextView.setText(issuesTypeArray[type]);
        issuesOrderIdTextView.setText(issues.getOrderId());
        issuesIds = getActivity().getResources().getStringArray(R.array.com_veldatix_sdk_issues_type_id);

        titleTextView.setText(R.string.com_veldatix_sdk_title_customer_service);
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        adapter = new IssuesImageAdapter(getActivity(),localMediaList);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int action,View view, int position) {
                // 3: add image from album, 1: delete image
                if (action == OnItemClickListener.ACTION_ADD) {
                    addImage(position);
                } else if (action == OnItemClickListener.ACTION_DELETE) {
                    deleteImage(position);
                }
            }
        });

        imageRecycleView.setNestedScrollingEnabled(false);
        // The span count equals MAX_SIZE, so each allowed image slot gets its own column.
        imageRecycleView.setLayoutManager(new GridLayoutManager(getActivity(),IssuesImageAdapter.MAX_SIZE));
        imageRecycleView.setAdapter(adapter);

        // open makes the dialog non-cancelable, so the back key would otherwise do nothing. This
        // listener acts only on the back key-down, so the matching key-up does not open the reply
        // screen a second time. It returns false for every other key so that key keeps its normal
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event)
            {
                boolean handle = false;
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    CustomerServiceReplyFragment.open(getActivity(),NewReplyFragment.this,
                            issues);
                    handle =true;
                }
                return handle;
            }
        });
    }

    private void addImage(int position) {
        // The picker may return at most the slots from position to the end. For position 1 that is
        // MAX_SIZE - 1 images, so loadImageCallback, writing from position onward, stays below
        // index MAX_SIZE.
        int max_select_num = IssuesImageAdapter.MAX_SIZE - position;
        int COMPRESS_MIN =  100;
        int originalImageSpanCount  = 4;
        // low bits of the request code carry the start position
        int REQUEST_CODE = PREFIX_LOAD_IMAGE_REQ|position;
        // For position 2 the request code is 0x3C0000 | 2 = 0x3C0002, and onActivityResult splits
        // it back into prefix 0x3C0000 and position 2. Positions above 15 would not survive the
        // four-bit mask.
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(max_select_num)
                .imageSpanCount(originalImageSpanCount)
                .selectionMode(PictureConfig.MULTIPLE)
                .minimumCompressSize(COMPRESS_MIN)
                .forResult(REQUEST_CODE);
    }



    private void reviewImage(int position) {

    }

    private void deleteImage(int position) {
        // Removes by index and shifts later images down one slot; the index must be within the
        // current list.
        localMediaList.remove(position);
        adapter.setDataArray(localMediaList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == backView || v == cancelButton) {
            CustomerServiceReplyFragment.open(getActivity(),this,issues);
        }else if(v == confirmButton){
            String content = replyContentEditText.getText().toString();
            // Empty or blank text blocks sending; images alone are not enough.
            if(TextUtils.isEmpty(content.trim())){
                showToast(ResourceUtils.getString(getActivity(),R.string.com_veldatix_sdk_toast_content_null));
                return;
            }
            Reply reply = new Reply();
            reply.setMessage(content);
            int localMediaSize = localMediaList.size();
            List<String> imgList = new ArrayList<String>();
            // Only each image's local path is sent, in slot order; with no images the list is
            // empty rather than null.
            for(int count = 0; count < localMediaSize; count++){
                imgList.add(localMediaList.get(count).getPath());
            }
            reply.setImgList(imgList);
            String issuesId = issues.getIssuesId();
            // The form is hidden and the spinner shown while the request runs. onFailure reverses
            // both so the user can edit and retry, while onSuccess leaves this screen.
            showProgressBar();
            hideContentView();
            CustomerServiceManager.getInstance().newReply(issuesId, reply, new OperateCallback<String>() {

                @Override
                public void onSuccess(String data) {
                    CustomerServiceReplyFragment.open(getActivity(),NewReplyFragment.this,
                            issues);
                }

                @Override
                public void onFailure(String message) {
                    showToast(message);
                    showContentView();
                    hideProgressBar();
                }
            });
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentView(){contentView.setVisibility(View.VISIBLE);}

    private void hideContentView(){contentView.setVisibility(View.GONE);}

    /**
     * Removes any fragment already registered under TAG, records the transaction on the back
     * stack, dismisses currentFragment if one is given, and shows a fresh non-cancelable instance
     * for the issue under TAG, so an earlier reply form is replaced rather than stacked.
     */
    public static void open(Activity activity,DialogFragment currentFragment,Issues issues) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        NewReplyFragment nextFragment = NewReplyFragment.newInstance(issues);
        nextFragment.setCancelable(false);
        if(currentFragment !=null){
            currentFragment.dismiss();
        }
        nextFragment.show(ft, TAG);

    }

    /**
     * Writes the picked images into consecutive slots starting at position, replacing entries that
     * already exist and appending once past the end. With three images held, position 1 and two
     * picks replace slots 1 and 2, while position 3 and two picks append slots 3 and 4.
     */
    private void loadImageCallback(Intent data,int position){
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        for(int count = 0; count < selectList.size();count++){
            int localMediaPos = position + count;
            LocalMedia localMedia = selectList.get(count);
            if(localMediaPos >= localMediaList.size()) {
                localMediaList.add(localMedia);
            }else{
                localMediaList.set(localMediaPos,localMedia);
            }
        }
        adapter.setDataArray(localMediaList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and a request code whose prefix is not
        // PREFIX_LOAD_IMAGE_REQ falls through the switch untouched.
        if(resultCode == Activity.RESULT_OK){
            int position = requestCode& 0xF;
            int prefix = requestCode & (0xFF<<16);
            switch (prefix){
                case PREFIX_LOAD_IMAGE_REQ:
                    loadImageCallback(data,position);
                    break;
            }
        }
    }


}
