/*
 * Lets the user add a text, clock, image or video node to the area being edited; tapping the
 * background returns to fragment 0. A clock is created at once. The other types launch an activity
 * for a result (a text editor by action name, an image picker, a video chooser), and
 * onActivityResult builds the node when the result returns. Every new node goes through
 * addMaterial, which creates a workspace-sized area when none is being edited and then switches to
 * fragment 3. A video is accepted only if its path resolves and MediaInfo reports a supported
 * codec.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.util.FileUtils;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.xml.project.Image;
import com.galtedex.fullcolorprogram.xml.project.Text;
import com.galtedex.fullcolorprogram.xml.project.Video;

import org.mediainfo.android.MediaInfo;
import org.mediainfo.android.VideoCodingFormat;

/**
 * 添加各种区域（图片，视频，文本，时间）
 */
public class FcAreaViewAddFragment extends BaseProgramFragment implements
        View.OnClickListener
{
    /**
     * Request codes. The picker codes differ by API level 19 but onActivityResult handles each
     * pair the same way.
     */
    private static final int SELECT_PIC = 101;
    private static final int SELECT_PIC_KITKAT = 100;
    private static final int SELECT_VIDEO = 103;
    private static final int SELECT_VIDEO_KITKAT = 102;
    private static final int TEXT_EDIT_CODE = 104;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fc_area_view_add, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programActivity.switchFragment(0);
            }
        });
        // The video button shows only when a card exists and supports video. INVISIBLE keeps its
        // space in the layout.
        if(programActivity.getCard() != null && programActivity.getCard().isSupportVideo())
            view.findViewById(R.id.videoAdd).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.videoAdd).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.txtAdd).setOnClickListener(this);
        view.findViewById(R.id.clockAdd).setOnClickListener(this);
        view.findViewById(R.id.imgAdd).setOnClickListener(this);
        view.findViewById(R.id.videoAdd).setOnClickListener(this);
        return view;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.txtAdd:
                // Starts the text editor with empty content, automatic line wrapping on and a
                // preset font family. The edited text comes back under TEXT_EDIT_CODE.
                Intent mIntent=new Intent();
                mIntent.setAction("AreaTextEditActivity");
                Bundle areaBundle = new Bundle();
                areaBundle.putCharSequence("textcontent", "");
                areaBundle.putBoolean("autoline", true);
                areaBundle.putString("fontfamily", "仿宋");
                mIntent.putExtras(areaBundle);
                startActivityForResult(mIntent, TEXT_EDIT_CODE);
                break;
            case R.id.imgAdd:
            {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if(Build.VERSION.SDK_INT >= 19)
                    startActivityForResult(intent, SELECT_PIC_KITKAT);
                else
                    startActivityForResult(intent, SELECT_PIC);
            }
            break;
            case R.id.clockAdd:
            {
                // A clock needs no picker, so it is added immediately.
                ClockAreaView clockAreaView = programActivity.createClock(null);
                addMaterial(clockAreaView);
            }
            break;
            case R.id.videoAdd:
            {
                // Any video MIME type is offered; the codec is checked only after the user chooses
                // a file.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");    //选择视频

                if(Build.VERSION.SDK_INT >= 19)
                    startActivityForResult(intent, SELECT_VIDEO_KITKAT);
                else
                    startActivityForResult(intent, SELECT_VIDEO);
            }
            break;
            default:break;
        }
    }
    private void addMaterial(NodeView node)
    {
        AreaView areaView = programActivity.getCurrentEditArea();
        // With no area being edited, a new one is created, added to the workspace, made current
        // and sized to the workspace inside its border. Example: a 128x64 workspace with border 2
        // gives margins of 2 and a size of 124x60.
        if(areaView == null)
        {
            areaView = programActivity.createArea(null);
            programActivity.getProgramWorkSpace().addView(areaView);
            programActivity.setCurrentEditArea(areaView);
            ProgramWorkSpace mWorkSpace = programActivity.getProgramWorkSpace();
            int borderWidth = mWorkSpace.getBorderSize();
            int newWidth = mWorkSpace.getWidth() - borderWidth*2;
            int newHeight = mWorkSpace.getHeight() - borderWidth*2;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)areaView.getLayoutParams();
            lp.leftMargin = borderWidth;
            lp.topMargin = borderWidth;
            lp.width = newWidth;
            lp.height = newHeight;
            areaView.setLayoutParams(lp);
        }
        areaView.addView(node);
        // Switches fragments only after the node has been added, so the next fragment sees it in
        // the current area.
        programActivity.switchFragment(3);
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result with no intent, such as a cancelled pick, is ignored; resultCode is not
        // checked.
        if(intent != null)
        {
            switch (requestCode)
            {
                case SELECT_PIC_KITKAT:
                case SELECT_PIC:
                    Image image = new Image();
                    // The image keeps the content URI string as its file path.
                    image.setFilePath(intent.getDataString());
                    addMaterial(programActivity.createImage(image));
                    break;
                case SELECT_VIDEO_KITKAT:
                case SELECT_VIDEO:
                    Uri videoUri = intent.getData();
                    String videoPath;
                    try {
                        // The absolute path is used only for probing the codec; the Video itself
                        // stores the original URI string. Any exception while resolving the path
                        // shows the permission message and adds nothing.
                        videoPath = FileUtils.getAbsolutePath(videoUri, getActivity());
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.not_video_permission), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (videoPath == null)
                    {
                        Toast.makeText(getActivity(), "访问视频文件错误", Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        MediaInfo mediaInfo = new MediaInfo();
                        // Reads the codec name of the first video stream.
                        String result = mediaInfo.get(videoPath, MediaInfo.StreamKind.VIDEO, 0, "Codec");
                        Log.i("hql","result = "+result);
                        if(!isSupportFormat(result))
                        {
                            Toast.makeText(getActivity(), "视频格式不支持", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Video video = new Video();
                    video.setFilePath(videoUri.toString());
                    addMaterial(programActivity.createVideo(video));
                    break;
                case TEXT_EDIT_CODE:
                    CharSequence content = intent.getCharSequenceExtra("textcontent");
                    intent.getBooleanExtra("autoline", true);
                    String fontFamily = intent.getStringExtra("fontfamily");
                    Text text = new Text();
                    // The returned CharSequence is wrapped in a SpannableStringBuilder so any
                    // spans from the editor are kept.
                    text.setSpannable(new SpannableStringBuilder(content));
                    text.setFontFamily(fontFamily);
                    addMaterial(programActivity.createText(text));
                    break;
            }
        }
    }
    private boolean isSupportFormat(String result) {
        // A null or empty codec string is rejected. Otherwise the string is mapped to a
        // VideoCodingFormat, and only AVC, REALVIDEO4, VC1, H263 and DEFAULT are accepted.
        boolean enableFormat = false;
        if(result != null && !result.equals("")){
            VideoCodingFormat videoCodingFormat = VideoCodingFormat.toVideoCodingFormat(result);
            switch (videoCodingFormat){
                case AVC:
                case REALVIDEO4:
                case VC1:
                case H263:
                case DEFAULT:
                    enableFormat = true;
                    break;
            }

        }
        return enableFormat;
    }
}
