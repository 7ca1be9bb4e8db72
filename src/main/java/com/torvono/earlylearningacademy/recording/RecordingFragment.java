package com.torvono.earlylearningacademy.recording;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Recorder overlay opened by the page's startRecording call, on top of the page. Record and stop
 * from the microphone, play the take back, then save it (upload to the endpoint for the
 * recording's type) or close. However the overlay leaves, including the back key, the activity is
 * told through notifyRecorderClosed, which passes it on to the page.
 */
public class RecordingFragment extends Fragment {

    private static final String TAG = RecordingFragment.class.getName();

    private static final String ARG_CID = "cid";
    private static final String ARG_TYPE = "type";
    private static final String ARG_URI = "uri";
    private static final String ARG_PAGE_SECTION = "pageSection";

    /** The page's type for a card recording; any other type is an activity recording. */
    public static final String TYPE_CARD = "card";

    /** Multipart field of the uploaded audio file. */
    private static final String ATTACHMENT_AUDIO = "audio";

    private String mCid;
    private String mType;
    private String mUri;
    private String mPageSection;

    private String mFilePath;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private boolean mHasRecording;
    private boolean mIsSaved;

    private TextView mStatus;
    private Button mRecordButton;
    private Button mPlayButton;
    private Button mSaveButton;

    public static RecordingFragment newInstance(String cid, String type, String uri, String pageSection) {
        RecordingFragment frag = new RecordingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CID, cid);
        args.putString(ARG_TYPE, type);
        args.putString(ARG_URI, uri);
        args.putString(ARG_PAGE_SECTION, pageSection);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mCid = args.getString(ARG_CID);
        mType = args.getString(ARG_TYPE);
        mUri = args.getString(ARG_URI);
        mPageSection = args.getString(ARG_PAGE_SECTION);
        mFilePath = new File(getActivity().getCacheDir(), "recording.m4a").getAbsolutePath();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recording_fragment, container, false);

        mStatus = (TextView) v.findViewById(R.id.recordingStatus);

        mRecordButton = (Button) v.findViewById(R.id.recordButton);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });

        mPlayButton = (Button) v.findViewById(R.id.playButton);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlaying();
            }
        });

        mSaveButton = (Button) v.findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        v.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        updateUI(R.string.recording_status_ready);
        return v;
    }

    @Override
    public void onPause() {
        // Nothing keeps recording or playing while the screen is away.
        if (mRecorder != null) {
            stopRecording();
        }
        stopPlaying();
        super.onPause();
    }

    /**
     * Runs for the close and save buttons and for the back key alike. While being removed the
     * fragment is already out of the added list, so the page beneath is the activity's current
     * fragment again and receives the notification.
     */
    @Override
    public void onDestroyView() {
        hideLoading();
        if (isRemoving() && getActivity() instanceof GenericActivity) {
            ((GenericActivity) getActivity()).notifyRecorderClosed(mCid, mType, mIsSaved);
        }
        super.onDestroyView();
    }

    private void startRecording() {
        stopPlaying();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            mHasRecording = false;
            updateUI(R.string.recording_status_recording);
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "startRecording failed", e);
            mRecorder.release();
            mRecorder = null;
            updateUI(R.string.recording_status_failed);
        }
    }

    /**
     * A take stopped too soon holds no audio; MediaRecorder.stop throws then, and it is dropped.
     */
    private void stopRecording() {
        try {
            mRecorder.stop();
            mHasRecording = true;
        } catch (RuntimeException e) {
            Logger.w(TAG, "stopRecording: no audio recorded");
            mHasRecording = false;
        }
        mRecorder.release();
        mRecorder = null;
        updateUI(mHasRecording ? R.string.recording_status_recorded : R.string.recording_status_failed);
    }

    private void startPlaying() {
        stopPlaying();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFilePath);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "startPlaying failed", e);
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Uploads the take with arguments [userId, cid, uri, pageSection] and the file as the "audio"
     * attachment. Only a successful upload closes the overlay as saved; a failure keeps it open.
     */
    private void save() {
        stopPlaying();
        String url = TYPE_CARD.equals(mType)
                ? APIController.getInstance().getEndpoints().uploadCardRecordingUrl
                : APIController.getInstance().getEndpoints().uploadActivityRecordingUrl;
        String[] args = {SessionController.getInstance().getCurrentUser().userId, mCid, mUri, mPageSection};

        APIRequest request = new APIRequest(url, args, new APIController.Listener() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) {
                    return;
                }
                mIsSaved = true;
                close();
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                Logger.e(TAG, "Recording upload failed: " + failure);
                if (isAdded()) {
                    hideLoading();
                    updateUI(R.string.recording_status_save_failed);
                }
            }

            @Override
            public void onError(Exception ex) {
                Logger.e(TAG, "Recording upload error", ex);
                if (isAdded()) {
                    hideLoading();
                    updateUI(R.string.recording_status_save_failed);
                }
            }
        });
        request.addAttachment(ATTACHMENT_AUDIO, mFilePath);

        mSaveButton.setEnabled(false);
        showLoading();
        APIController.getInstance().makeRequest(request);
    }

    /**
     * Pops this overlay off the back stack it was added with; onDestroyView then notifies.
     */
    private void close() {
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    private void updateUI(int statusResId) {
        mStatus.setText(statusResId);
        boolean isRecording = mRecorder != null;
        mRecordButton.setText(isRecording ? R.string.recording_stop : R.string.recording_record);
        mPlayButton.setEnabled(!isRecording && mHasRecording);
        mSaveButton.setEnabled(!isRecording && mHasRecording);
    }

    private void showLoading() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof GenericActivity) {
            ((GenericActivity) activity).showLoadingScreen();
        }
    }

    private void hideLoading() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof GenericActivity) {
            ((GenericActivity) activity).hideLoadingScreen();
        }
    }
}
