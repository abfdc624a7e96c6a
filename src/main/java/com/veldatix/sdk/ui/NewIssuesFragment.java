/*
 * Shows a dialog for filing a customer-service issue with a title, a type, a description and
 * images picked from the gallery. Picked images are stored in localMediaList, which the grid
 * adapter shares and displays. addImage starts PictureSelector with a request code that packs a
 * prefix and the starting slot. onActivityResult unpacks that code, and loadImageCallback writes
 * the results into the list from that slot onward. Confirm validates the text, builds an Issues
 * object with the image paths and calls CustomerServiceManager.newIssues. Success returns to
 * CustomerServiceMainFragment, and failure brings the form back.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.veldatix.sdk.adapter.IssuesImageAdapter;
import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerServiceManager;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Issues;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.ui.EmojiExcludeFilter;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NewIssuesFragment extends BaseDialogFragment implements View.OnClickListener {

    public static String TAG = NewIssuesFragment.class.getSimpleName();

    private View backView;
    private TextView titleTextView;
    private EditText issuesTitleEditText;
    private Spinner issuesTypeSpinner;
    private EditText issuesContentEditText;
    private RecyclerView imageRecycleView;
    private Button confirmButton;
    private Button cancelButton;
    private View contentView;
    private ProgressBar progressBar;

    private String[] issuesIds;
    /**
     * The same list instance is handed to the adapter; every change to it is followed by
     * setDataArray and notifyDataSetChanged so the grid stays in sync.
     */
    private List<LocalMedia> localMediaList = new ArrayList< LocalMedia >();
    private int imageIndex;
    IssuesImageAdapter adapter;

    public NewIssuesFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public static NewIssuesFragment newInstance() {
        return new NewIssuesFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );

        View view = inflater.inflate( ResourceUtils.getLayoutId( getActivity(), "com_veldatix_sdk_new_issues" ), container, false );

        backView = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "view_back" ) );
        titleTextView = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "tv_title" ) );

        issuesTitleEditText = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "et_title" ) );
        issuesTypeSpinner = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "spinner_type" ) );
        issuesContentEditText = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "et_content_issues" ) );
        imageRecycleView = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "rv_issues_image" ) );
        confirmButton = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "btn_confirm" ) );
        cancelButton = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "btn_cancel" ) );
        progressBar = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "progressBar" ) );
        contentView = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "content" ) );

        return view;
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        // setFilters replaces any filters already on the field (for example a maxLength set in the
        // layout), leaving only the emoji filter.
        InputFilter[] filters = {new EmojiExcludeFilter()};
        issuesTitleEditText.setFilters( filters );
        issuesContentEditText.setFilters( filters );

        issuesIds = ResourceUtils.getArray( getActivity(), "com_veldatix_sdk_issues_type_id" );

        titleTextView.setText( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_title_customer_service" ) );
        backView.setOnClickListener( this );
        confirmButton.setOnClickListener( this );
        cancelButton.setOnClickListener( this );

        adapter = new IssuesImageAdapter( getActivity(), localMediaList );
        adapter.setOnItemClickListener( new OnItemClickListener() {
            @Override
            public void onItemClick( int action, View view, int position ) {
                // 3: 添加图片, 1: 删除图片
                if ( action == OnItemClickListener.ACTION_ADD ) {
                    addImage( position );
                } else if ( action == OnItemClickListener.ACTION_DELETE ) {
                    deleteImage( position );
                }
            }
        } );
        // Nested scrolling is turned off so the image grid does not scroll on its own inside the
        // dialog's scrolling content.
        imageRecycleView.setNestedScrollingEnabled( false );
        // The span count equals IssuesImageAdapter.MAX_SIZE, so up to that many cells sit in a
        // single row.
        imageRecycleView.setLayoutManager( new GridLayoutManager( getActivity(), IssuesImageAdapter.MAX_SIZE ) );
        imageRecycleView.setAdapter( adapter );
    }

    /**
     * 添加图片
     *
     * @param position 在图片列表中的位置
     */
    private void addImage( int position ) {
        // Packs the slot into the low bits of the request code, e.g. position 2 gives 0x2C0002;
        // onActivityResult keeps only the low four bits, so positions must stay below 16.
        int requestCode = PREFIX_LOAD_IMAGE_REQ | position;
        // Limits the selection to the slots left from this position onward, e.g. with MAX_SIZE n,
        // picking from slot 1 allows at most n − 1 images.
        int maxSelectedNum = IssuesImageAdapter.MAX_SIZE - position;
        PictureSelector.create( getActivity() )
                .openGallery( PictureMimeType.ofImage() )
                .maxSelectNum( maxSelectedNum )
                .imageSpanCount( 4 )
                .selectionMode( PictureConfig.MULTIPLE )
                .minimumCompressSize( 100 )
                .forResult( requestCode );
    }

    private void reviewImage( int position ) {

    }

    /**
     * 删除图片
     *
     * @param position 在图片列表中的位置
     */
    private void deleteImage( int position ) {
        // Removing by index shifts the later images down one slot; position must be a valid index
        // into the list.
        localMediaList.remove( position );
        adapter.setDataArray( localMediaList );
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick( View v ) {
        // The back view and the cancel button both return to the customer-service main dialog and
        // discard the form.
        if ( v == backView || v == cancelButton ) {
            CustomerServiceMainFragment.open( getActivity(), this );

        } else if ( v == confirmButton ) {
            String title = issuesTitleEditText.getText().toString().trim();
            String content = issuesContentEditText.getText().toString().trim();
            // The issue type sent is the spinner's selected index, not a value taken from
            // issuesIds.
            int type = issuesTypeSpinner.getSelectedItemPosition();
            // Text is trimmed first, so a title or content made only of spaces counts as empty.
            if ( TextUtils.isEmpty( title ) ) {
                showToast( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_toast_title_null" ) );
            } else if ( TextUtils.isEmpty( content ) ) {
                showToast( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_toast_content_null" ) );
            } else {
                if ( title.length() >= 15 ) {
                }

                Issues issues = new Issues();
                issues.setContent( content );
                issues.setTitle( title );
                issues.setIssuesType( type );

                int localMediaSize = localMediaList.size();
                List<String> imgList = new ArrayList<>();
                // Only the local file path of each picked image goes into the Issues object, in
                // list order.
                for ( int i = 0; i < localMediaSize; i++ ) {
                    imgList.add( localMediaList.get( i ).getPath() );
                }
                issues.setImgList( imgList );

                // The form is hidden while the request runs, which stops a second submit;
                // onFailure shows it again.
                showProgressBar();
                hideContentView();

                CustomerServiceManager.getInstance().newIssues( issues, new OperateCallback< String >() {
                    @Override
                    public void onSuccess( String result ) {
                        //显示toast
                        showToast( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_toast_submit_success" ) );
                        // The progress bar is not hidden on success because this dialog is
                        // replaced by the main customer-service dialog.
                        CustomerServiceMainFragment.open( getActivity(), NewIssuesFragment.this );
                    }

                    @Override
                    public void onFailure( String msg ) {
                        hideProgressBar();
                        showContentView();
                        //显示toast
                        showToast( msg );
                    }
                } );
            }
        }
    }

    //progress
    private void showProgressBar() {
        progressBar.setVisibility( View.VISIBLE );
    }

    private void hideProgressBar() {
        progressBar.setVisibility( View.GONE );
    }

    //content
    private void showContentView() {
        contentView.setVisibility( View.VISIBLE );
    }

    private void hideContentView() {
        contentView.setVisibility( View.GONE );
    }

    /**
     * Uses the activity's FragmentManager, so it works even when currentFragment is null, for
     * example when opened directly from an activity.
     */
    public static void open( @NonNull Activity activity, DialogFragment currentFragment ) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag( TAG );
        if ( prevFragment != null ) {
            ft.remove( prevFragment );
        }
        ft.addToBackStack( null );

        // Create and show the dialog.
        NewIssuesFragment nextFragment = NewIssuesFragment.newInstance();
        // Made non-cancelable, so the dialog closes only through its own buttons or through
        // navigation.
        nextFragment.setCancelable( false );
        if ( currentFragment != null ) {
            currentFragment.dismiss();
        }
        nextFragment.show( ft, TAG );
    }


    /**
     * Marks request codes that came from addImage; onActivityResult compares it against bits 16 to
     * 23 of the returned code.
     */
    public static final int PREFIX_LOAD_IMAGE_REQ = 0x2C0000;

    /**
     * 接收 加载图片 activity
     *
     * @param data     Intent data
     * @param position 图片加载到的 指定位置
     */
    private void loadImageCallback( Intent data, int position ) {
        // Writes each picked image into the list starting at position, overwriting existing slots
        // and appending past the end, e.g. size 2, position 1 and three picks: index 1 is
        // replaced, then indices 2 and 3 are appended, giving size 4.
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult( data );
        for ( int i = 0; i < selectList.size(); i++ ) {
            LocalMedia media = selectList.get( i );
            int localMediaPos = position + i;
            if ( localMediaPos >= localMediaList.size() ) {
                localMediaList.add( media );
            } else {
                localMediaList.set( localMediaPos, media );
            }
        }
        adapter.setDataArray( localMediaList );
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Results without RESULT_OK, such as a cancelled picker, are ignored and the list is left
        // unchanged.
        if ( resultCode == Activity.RESULT_OK ) {
            // 解码 position
            int position = requestCode & 0x0000000F;                //低4位
            // Masks out bits 16 to 23 to recover the prefix, e.g. 0x2C0002 gives 0x2C0000 and
            // matches PREFIX_LOAD_IMAGE_REQ.
            int prefix = requestCode & 0x00FF0000;              //前缀
            // Request codes with any other prefix fall through the switch and nothing happens.
            switch ( prefix ) {
                case PREFIX_LOAD_IMAGE_REQ:
                    loadImageCallback( data, position );
                    break;
            }
        }
    }

}
