/*
 * Previews one item passed in as a ShowAryBean: it shows the item's image and loops its video once
 * a local copy exists. It also lets the user download the media, apply it as the call-in
 * background and optionally set it as the phone ringtone. loadData looks for an existing local
 * copy and builds laiDianDownloadModel from it. If there is none, the apply button starts a
 * download, and the download's success callback builds the model instead. The flags isApplying,
 * hasDown and isDowning decide what that single button does on each tap, and the video player is
 * paused, started and released with the fragment's lifecycle.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrito.android.commonlib.common.utils.CommonContextUtils;
import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.commonlib.common.utils.MyDownloadListener;
import com.selrito.android.commonlib.common.utils.OkGoUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.my.LaiDianDownloadModel;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.player.IjkPlayer;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FileUtil;
import com.selrito.android.laidianxiu.util.GlideUtil;
import com.selrito.android.laidianxiu.util.RingUtil;
import com.selrito.android.laidianxiu.util.ServerApiManage;
import com.selrito.android.laidianxiu.view.window.PermissionCheckWindow;

import java.io.File;
import java.util.ArrayList;

public class SingleYulanFragment extends BaseFragment {
    private final String TAG = "SingleYulanFragment";
    private RelativeLayout btnLayout, downloadBtnLayout,setRingtoneLayout;
    private ImageView backImageView,musicImageView;
    private ImageView videoImgView;
    private TextView applybtn;
    /**
     * Set once in onCreate from the arguments written by newInstance.
     */
    private RecommendContentModel.ShowAryBean mBean;
    private IjkPlayer videoPlayer;
    /**
     * True once this item is the applied call-in background, either found so in loadData or set by
     * applyStyle.
     */
    private boolean isApplying = false;
    /**
     * True once a local copy is known, from loadData or a successful download; it makes the apply
     * button apply instead of download.
     */
    private boolean hasDown = false;
    /**
     * True while a download runs; cleared by both onError and onSuccess.
     */
    private boolean isDowning = false;
    private RelativeLayout group;
    private PermissionCheckWindow permissionCheckWindow;
    /**
     * Local paths of this item; stays null until loadData finds files or a download succeeds.
     */
    private LaiDianDownloadModel laiDianDownloadModel;
    /**
     * Handed to the play-count request in loadData; nothing in this class adds to it.
     */
    private ArrayList<String> tagList = new ArrayList<>();
    private ProgressBar downloadProgress;
    private LinearLayout useCurRingstone;
    private LinearLayout useSysRingstone;
    /**
     * Links the MODIFY_AUDIO_SETTINGS request in the useCurRingstone click to
     * onRequestPermissionsResult.
     */
    private final int requestCode_MODIFY_AUDIO_SETTINGS = 101;
    /**
     * msg.what carries the download percentage from onProgress. A Handler built without a Looper
     * binds to the thread that creates the fragment, and the ProgressBar is updated there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            downloadProgress.setProgress(msg.what);
            super.handleMessage(msg);
        }
    };


    /**
     * onCreate reads the bean back from these arguments under the same key, so the fragment must
     * be built through this method.
     */
    public static SingleYulanFragment newInstance(RecommendContentModel.ShowAryBean mBean) {
        Bundle args = new Bundle();
        args.putSerializable("laidian_detail", mBean);
        SingleYulanFragment fragment = new SingleYulanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBean = (RecommendContentModel.ShowAryBean) getArguments().getSerializable("laidian_detail");
    }


    @Override
    protected void initView( View view) {
        group = view.findViewById(R.id.group);
        videoImgView = view.findViewById(R.id.videoImg);
        GlideUtil.load(getActivity(),mBean.image_url,videoImgView, 0,true);
        backImageView = view.findViewById(R.id.back);
        musicImageView = view.findViewById(R.id.music);
        // An item without a video URL is image-only, so the music icon is hidden but keeps its
        // space.
        if(Utils.checkStrNull(mBean.video_url)){
            musicImageView.setVisibility(View.INVISIBLE);
        }
        btnLayout = view.findViewById(R.id.btnLayout);
        setRingtoneLayout = view.findViewById(R.id.setRingtoneLayout);
        downloadBtnLayout = view.findViewById(R.id.downloadBtnLayout);
        videoPlayer = view.findViewById(R.id.video);
        videoPlayer.isLoop(true);
        applybtn = view.findViewById(R.id.applybtn);
        downloadProgress=view.findViewById(R.id.downloadProgress);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        applybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built lazily with the root group as parent; until all its permissions are
                // agreed, taps only show this window.
                if (permissionCheckWindow == null) {
                    permissionCheckWindow = new PermissionCheckWindow(getActivity(), group);
                }
                if(permissionCheckWindow.isAgreeAll()) {
                    // Trace: not applied and not downloaded starts a download. A local copy, or an
                    // item already applied, takes one of two paths: with no video path it is
                    // applied at once, and with a video it opens the ringtone panel in place of
                    // the button row.
                    if (!isApplying) {
                        if (!hasDown) {
                            downloadLaiDian();
                        }else{
                            if (Utils.checkStrNull(laiDianDownloadModel.getVideoPath())) {
                                applyStyle();
                            } else {
                                setRingtoneLayout.setVisibility(View.VISIBLE);
                                btnLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }else{
                        if (Utils.checkStrNull(laiDianDownloadModel.getVideoPath())) {
                            applyStyle();
                        } else {
                            setRingtoneLayout.setVisibility(View.VISIBLE);
                            btnLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }else {
                    permissionCheckWindow.show();
                }
            }
        });
        useCurRingstone = view.findViewById(R.id.useCurRingstone);
        useCurRingstone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The background is applied before the permission check, so it takes effect even
                // if the ringtone permission is refused.
                applyStyle();
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                    String[] PERMISSIONS_AUDIO_SETTINGS = {
                            Manifest.permission.MODIFY_AUDIO_SETTINGS
                    };
                    // Requested through the fragment's own requestPermissions, so the answer
                    // arrives in onRequestPermissionsResult below.
                    requestPermissions(PERMISSIONS_AUDIO_SETTINGS, requestCode_MODIFY_AUDIO_SETTINGS);
                }else {
                    setUseCurRingstone();
                }
            }
        });
        useSysRingstone = view.findViewById(R.id.useSysRingstone);
        useSysRingstone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyStyle();
                setRingtoneLayout.setVisibility(View.GONE);
                btnLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Closes the panel every time but sets the ringtone only with MODIFY_AUDIO_SETTINGS granted.
     * That lets it run straight from the click and also after a permission answer, whether granted
     * or refused.
     */
    private void setUseCurRingstone() {
        setRingtoneLayout.setVisibility(View.GONE);
        btnLayout.setVisibility(View.VISIBLE);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            RingUtil.setMyRingtone(getActivity(),laiDianDownloadModel.getVideoPath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantedPermissions, grantResults);
        if(requestCode==requestCode_MODIFY_AUDIO_SETTINGS){
            // On refusal a toast shows, and setUseCurRingstone still runs to close the panel while
            // its own check skips the ringtone.
            if (!CommonContextUtils.grantResult(grantResults)) {
                    showToastMessage(getString(R.string.yulan_set_ringtone_permission));
            }
           setUseCurRingstone();
        }
    }

    private void applyStyle(){
        // Stores the model as the call-in background; isApplying then routes later button taps
        // past the download branch.
        ConstanUtil.setCallInBg(laiDianDownloadModel);
        isApplying = true;
        setApplyingStyle();
    }

    private void setApplyingStyle(){
        applybtn.setText(getString(R.string.yulan_set_applying));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragement_single_yulan;
    }

    @Override
    protected void loadData() {
        String videoPath;
        String imagePath;
        // Negative ids use the bean's URLs unchanged as paths; other ids, including an unparseable
        // one that toInteger turns into 0, are looked up by id. For example, id "-2" uses
        // video_url as is, while id "15" asks FileUtil for item 15's files.
        if( Utils.toInteger(mBean.id,0) < 0){
            videoPath = mBean.video_url;
            imagePath = mBean.image_url;
        }else {
             videoPath = FileUtil.getFilePathById(mBean.id , mBean.video_url);
             imagePath = FileUtil.getFilePathById(mBean.id , mBean.image_url);
        }

        LogUtils.i(TAG,"-----videoPath-"+videoPath);
        LogUtils.i(TAG,"-----imagePath-"+imagePath);
        // A model is built when either path is non-empty, and an empty image path reuses the video
        // path. With both empty the model stays null and hasDown stays false, so a tap downloads.
        if(!Utils.checkStrNull(videoPath) || !Utils.checkStrNull(imagePath)){
            laiDianDownloadModel = new LaiDianDownloadModel();
            laiDianDownloadModel.setLaiDianId(mBean.id);
            laiDianDownloadModel.setVideoPath(videoPath);
            if(!Utils.checkStrNull(imagePath)){
                laiDianDownloadModel.setImagePath(imagePath);
            }else{
                laiDianDownloadModel.setImagePath(videoPath);
            }
            // Matching the stored call-in background id shows the applying label for the item
            // already in use.
            isApplying = laiDianDownloadModel.getLaiDianId().equals(ConstanUtil.getCallInBgID(getActivity()));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isApplying){
                        setApplyingStyle();
                    }else{
                        if(laiDianDownloadModel != null) {
                            // A local copy exists, so the next tap applies instead of downloading.
                            hasDown = true;
                            applybtn.setText(getResources().getString(R.string.yulan_set_apply));
                        }else{
                            hasDown = false;
                            applybtn.setText(getResources().getString(R.string.yulan_set_download));
                        }
                    }
                }
            });
            playLocal();
        }
        showSuccess();
        // Counted on every load, whether or not a local copy was found.
        ServerApiManage.addPlayCountInterfaceAction(getActivity(),tagList,mBean.id);
    }

    private void downloadLaiDian() {
        // Blocks repeat taps while a download runs; once hasDown is true the guard no longer
        // blocks.
        if(isDowning && !hasDown){
            return;
        }
        isDowning = true;
        // The video is fetched when the bean has one, otherwise the image.
        boolean isvideo = !Utils.checkStrNull(mBean.video_url);
        final String url = isvideo ? mBean.video_url : mBean.image_url;
        // Backslashes become forward slashes, e.g. a\b.mp4 becomes a/b.mp4.
        String downloadUrl = url.replace("\\","/");
        downloadBtnLayout.setVisibility(View.VISIBLE);
        applybtn.setVisibility(View.INVISIBLE);
        // The bar starts at 1 before the first progress callback arrives.
        downloadProgress.setProgress(1);
        String fileType = FileUtil.getFileTypeByUrl(downloadUrl);
        // Saved under the item id plus the type read from the URL, e.g. id 15 with type mp4 gives
        // 15.mp4.
        OkGoUtils.download(downloadUrl, mBean.id+"."+fileType, new MyDownloadListener() {
            @Override
            public void onProgress(long progressValue, long totalValue) {
                // Integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25, which mHandler
                // applies to the bar 100 ms later as msg.what.
                long progress = progressValue * 100 / totalValue;
                int progressAll=Utils.toInteger(progress, 0);
                LogUtils.d(TAG,"onProgress--progress-"+progressAll);
                mHandler.sendEmptyMessageDelayed(progressAll,100);
            }
            @Override
            public void onError(String message) {
                showToastMessage(message);
                isDowning = false;
                // the button comes back, so the download can be tried again
                downloadBtnLayout.setVisibility(View.INVISIBLE);
                applybtn.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(File file) {
                isDowning = false;
                hasDown = true;
                String filePath = file.getAbsolutePath();
                LogUtils.d(TAG,"filePath---"+filePath);
                laiDianDownloadModel = new LaiDianDownloadModel();
                laiDianDownloadModel.setLaiDianId(mBean.id);
                // A video item keeps the remote image URL as its image path and the file as its
                // video path. An image item gets the file as its image and an empty video path, so
                // the apply button later applies it directly without the ringtone panel.
                laiDianDownloadModel.setImagePath(isvideo ? mBean.image_url : filePath);
                laiDianDownloadModel.setVideoPath(!isvideo ?  "" : filePath);
                // The UI update and playback start only while the hosting activity is alive; the
                // model is kept either way.
                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadBtnLayout.setVisibility(View.INVISIBLE);
                            applybtn.setVisibility(View.VISIBLE);
                            applybtn.setText(getResources().getString(R.string.yulan_set_apply));
                        }
                    });
                    playLocal();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows a permission window that was open when the fragment paused, then resumes the
        // video that onPause paused.
        if (permissionCheckWindow != null && permissionCheckWindow.isShowing()) {
            permissionCheckWindow.show();
        }
        videoPlayer.start();
    }

    private void playLocal() {
        String videoPath = laiDianDownloadModel.getVideoPath();
        int laidianId = Utils.toInteger(laiDianDownloadModel.getLaiDianId(),0);
        // Nothing plays without a video path. Ids of zero or above need the file to exist on disk,
        // while negative ids skip that check because loadData used their URL unchanged as the
        // path.
        if(Utils.checkStrNull(videoPath) || (laidianId >= 0 && !new File(videoPath).exists())){
            return;
        }
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setVideoPath(videoPath);
    }

}
