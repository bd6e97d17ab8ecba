/*
 * Drives the main mirroring screen, where the user picks one of three modes (web browser, direct
 * cast or the system mirror), starts and stops streaming, and submits a six-character code to a
 * remote endpoint. The start button posts a try-start BusMessages event, which this fragment
 * receives itself and answers with the screen-capture permission prompt. When permission is
 * granted, onActivityResult hands the MediaProjection to ForegroundService and posts the start
 * message. mCurrentIndex holds the chosen mode, and the click handlers, onActivityResult and
 * updateLayoutBaseMirrorOption all read it. Bus registration follows onStart and onStop, so
 * messages arrive only while the fragment is started, and the sticky subscription replays the
 * latest sticky BusMessages event on each registration.
 */
package com.norlavan.screenmirroring.ui.demo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norlavan.screenmirroring.Application;
import com.norlavan.screenmirroring.MainActivity;
import com.norlavan.screenmirroring.R;
import com.norlavan.screenmirroring.databinding.FragmentNewMainBinding;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import info.dvkr.screenstream.data.BusMessages;
import info.dvkr.screenstream.service.ForegroundService;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NewMainFragment extends Fragment {
    private final static String TAG = "NewMainFragment";
    /**
     * Matched in onActivityResult to route the result of the screen-capture permission prompt.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 100;
    /**
     * Matched in onActivityResult, where it reloads the app preferences.
     */
    private static final int REQUEST_CODE_SETTINGS = 200;
    /**
     * Content type of the request body built in submitCodeToServer.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Assigned in onCreateView; onMessageEvent checks it for null before touching any view.
     */
    FragmentNewMainBinding fragmentBinding;
    // 0 = web browser, 1 = direct cast, 2 = miracast
    int mCurrentIndex = 0;
    /**
     * Taken from the "isChromeCast" fragment argument. When true, the initial mode is forced to 1
     * and the direct-cast radio button is shown.
     */
    boolean isChromeCastDevice = false;

    /**
     * Runs on the main thread. Each case handles one message string, and any other message is
     * ignored. Most cases clear the sticky event so that the same message is not replayed on the
     * next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessages messages) {
        switch (messages.getMessage()) {
            case "MESSAGE_ACTION_STREAMING_TRY_START": {
                // Cleared before acting, so that coming back to this screen does not raise the
                // capture prompt again.
                EventBus.getDefault().removeStickyEvent(BusMessages.class);
                // The prompt is only shown when Wi-Fi is connected and no stream is running;
                // otherwise the request is dropped without feedback.
                if (Application.getAppData().isWiFiConnected() && !Application.getAppData().isStreamRunning()) {
                    MediaProjectionManager mediaProjectionManager = ForegroundService.getProjectionManager();
                    // ForegroundService may return null here, in which case no prompt is shown.
                    if (mediaProjectionManager != null)
                        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
                }
            }
            break;
            // This case keeps the sticky event, so the port error is delivered again on every
            // re-registration in onStart.
            case "MESSAGE_STATUS_HTTP_ERROR_PORT_IN_USE": {
                if (fragmentBinding != null) {
                    fragmentBinding.txtPortInUse.setText(R.string.main_activity_snackbar_port_in_use);
                }
                Application.getMainActivityViewModel().setHttpServerError(true);
            }
            break;
            // Clears the server error flag in the shared view model, so views bound to it show the
            // server as working.
            case "MESSAGE_STATUS_HTTP_OK": {
                EventBus.getDefault().removeStickyEvent(BusMessages.class);
                if (fragmentBinding != null) {
                    fragmentBinding.txtPortInUse.setText("Ready for mirroring");
                    fragmentBinding.txtPortInUse.setVisibility(View.GONE);
                }
                Application.getMainActivityViewModel().setHttpServerError(false);
            }
            break;
            // Stops streaming and brings the existing MainActivity to the front. REORDER_TO_FRONT
            // reuses an instance already in the task instead of stacking a new one.
            case "MESSAGE_STATUS_IMAGE_GENERATOR_ERROR": {
                EventBus.getDefault().removeStickyEvent(BusMessages.class);
                EventBus.getDefault().post(new BusMessages("MESSAGE_ACTION_STREAMING_STOP"));

                MainActivity activity = ((MainActivity) getActivity());
                startActivity(MainActivity.getStartIntent(activity).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

                // The dialog is skipped when the activity is finishing, because a dialog cannot be
                // shown on a window that is going away.
                if (!activity.isFinishing()) new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.main_activity_error_title))
                        .setMessage(getString(R.string.main_activity_error_msg_unknown_format))
                        .setIcon(R.drawable.ic_main_activity_error_24dp)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            break;
        }
    }

    /**
     * Reads the cast flag from the arguments, then starts the foreground service each time the
     * fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isChromeCastDevice = getArguments().getBoolean("isChromeCast", false);
        }

        Application.getInstance().startForGroundService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_main, container, false);
        // Binds to the view that was just inflated, and hands the shared view model to the layout
        // for its data-binding expressions.
        fragmentBinding = FragmentNewMainBinding.bind(view);
        fragmentBinding.setViewModel(Application.getMainActivityViewModel());

        // Copies the current server address, Wi-Fi state, screen size and resize factor into the
        // view model, so the bound views show current values as soon as they are inflated.
        Application.getMainActivityViewModel().setServerAddress(Application.getAppData().getServerAddress());
        Application.getMainActivityViewModel().setWiFiConnected(Application.getAppData().isWiFiConnected());
        Application.getMainActivityViewModel().setScreenSize(Application.getAppData().getScreenSize());
        Application.getMainActivityViewModel().setResizeFactor(Application.getAppPreference().getResizeFactor());

        // The tutorial video opened depends on MainActivity.isSamsungDevice.
        fragmentBinding.btnTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MainActivity) getActivity()).isSamsungDevice()) openYoutubeTutorial_Samsung();
                else openYoutubeTutorial();
            }
        });
        // Mode 1 with no connected device only opens the device picker. Mode 2 only opens the
        // system mirror and never touches the stream. In every other case the button toggles the
        // stream: it stops streaming if a stream is running, and otherwise posts try-start, which
        // comes back through onMessageEvent.
        fragmentBinding.btnStartStream.setOnClickListener(view1 -> {
            if (mCurrentIndex == 1) {
                final MainActivity activity = (MainActivity) getActivity();
                if (!activity.isDeviceConnected()) {
                    activity.showDevicePicker();
                    return;
                }
            }
            if (mCurrentIndex == 2) {
                ((MainActivity) getActivity()).showDefaultMirror();
                return;
            }

            if (Application.getMainActivityViewModel().isStreaming()) {
                EventBus.getDefault().post(new BusMessages("MESSAGE_ACTION_STREAMING_STOP"));
                if (mCurrentIndex == 1) {
                    final MainActivity activity = (MainActivity) getActivity();
                    // The Handler uses the main looper of this click callback. stopDirectMirroring
                    // runs 200 ms after the stop message is posted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.stopDirectMirroring();
                        }
                    }, 200);
                }
            } else {
                EventBus.getDefault().post(new BusMessages("MESSAGE_ACTION_STREAMING_TRY_START"));
            }
        });

        // mCurrentIndex is a field, so a view recreated for the same fragment keeps the last
        // chosen mode unless isChromeCastDevice forces 1. Example: when isChromeCastDevice is
        // true, the index is 1, radioDirect is checked and web mirror stays false.
        if (isChromeCastDevice) mCurrentIndex = 1;
        Application.getMainActivityViewModel().setWebMirror(false);
        if (mCurrentIndex == 0) {
            fragmentBinding.radioWebBrowser.setChecked(true);
            Application.getMainActivityViewModel().setWebMirror(true);

        } else if (mCurrentIndex == 1) {
            fragmentBinding.radioDirect.setChecked(true);
        } else {
            fragmentBinding.radioMiracast.setChecked(true);
        }

        // Without isChromeCastDevice the direct option is hidden, so the user cannot select mode
        // 1.
        if (isChromeCastDevice) fragmentBinding.radioDirect.setVisibility(View.VISIBLE);
        else fragmentBinding.radioDirect.setVisibility(View.GONE);
        // All three buttons share one listener, which tells them apart by view id.
        fragmentBinding.radioWebBrowser.setOnClickListener(onRadioButtonClicked);
        fragmentBinding.radioDirect.setOnClickListener(onRadioButtonClicked);
        fragmentBinding.radioMiracast.setOnClickListener(onRadioButtonClicked);

        // Applies the visibility settings for the initial mode.
        updateLayoutBaseMirrorOption();


        // Only onTextChanged acts. It checks the length after the change, so the keyboard hides
        // when the text reaches exactly 6 characters, for example on the sixth typed digit, and
        // not at 5 or 7.
        fragmentBinding.editTextSubmit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (fragmentBinding.editTextSubmit.getText().toString().length() == 6) {
                    hideKeyboard();
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Codes of any length other than 6 are ignored without a message.
        fragmentBinding.btnSubmit.setOnClickListener(view1 -> {
            String code = fragmentBinding.editTextSubmit.getText().toString();
            if (code.length() == 6) {
                submitCodeToServer(code);
            }
        });
        return view;
    }

    /**
     * Sends the fixed key, the code and the current server address (as redirect_url) as JSON in a
     * POST request. The screen is locked with "Submitting" until either callback unlocks it. The
     * response content is never read.
     */
    private void submitCodeToServer(String code) {

        JSONObject json = new JSONObject();
        try {
            json.put("key", "12345");
            json.put("code", code);
            json.put("redirect_url", Application.getMainActivityViewModel().getServerAddressText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, json.toString());
        // A new client is created for each submission, so no connection pool is shared between
        // calls.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://codes.example/submit")
                .post(body)
                .build();

        MainActivity mainActivity = ((MainActivity) getActivity());
        try {
            mainActivity.lockScreen("Submitting");
            // enqueue returns at once. Both callbacks run on an OkHttp worker thread, and each one
            // calls unLockScreen.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    mainActivity.unLockScreen();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Closing the body releases the underlying connection even though the content
                    // is not read.
                    response.body().close();
                    mainActivity.unLockScreen();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard using the window token of the code input field.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragmentBinding.editTextSubmit.getWindowToken(), 0);
    }

    /**
     * Sets the web-mirror flag and the helper views for the current mode. Mode 0 shows the
     * tutorial group, mode 2 shows the guideline text, and mode 1 hides both. Any other value
     * changes nothing.
     */
    private void updateLayoutBaseMirrorOption() {
        switch (mCurrentIndex) {
            case 0:
                Application.getMainActivityViewModel().setWebMirror(true);
                fragmentBinding.tutorialGroup.setVisibility(View.VISIBLE);
                fragmentBinding.layoutTextGuideLine.setVisibility(View.GONE);
                break;
            case 1:
                Application.getMainActivityViewModel().setWebMirror(false);
                fragmentBinding.tutorialGroup.setVisibility(View.GONE);
                fragmentBinding.layoutTextGuideLine.setVisibility(View.GONE);
                break;
            case 2:
                Application.getMainActivityViewModel().setWebMirror(false);
                fragmentBinding.tutorialGroup.setVisibility(View.GONE);
                fragmentBinding.textGuideline.setText("Make sure your phone and TV are connected to same Wifi network. If it's not working, please try with Web Mirror");
                fragmentBinding.layoutTextGuideLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The index changes only when the clicked button is checked, but the layout is refreshed on
     * every click.
     */
    View.OnClickListener onRadioButtonClicked = new View.OnClickListener() {
        public void onClick(View view) {
            boolean checked = ((RadioButton) view).isChecked();

            // Check which radio button was clicked
            switch (view.getId()) {
                case R.id.radioWebBrowser:
                    if (checked) {
                        mCurrentIndex = 0;
                    }
                    updateLayoutBaseMirrorOption();
                    break;
                case R.id.radioDirect:
                    if (checked) {
                        mCurrentIndex = 1;
                    }
                    updateLayoutBaseMirrorOption();
                    break;
                case R.id.radioMiracast:
                    if (checked) {
                        mCurrentIndex = 2;
                    }
                    updateLayoutBaseMirrorOption();
                    break;
            }
        }
    };

    /**
     * ACTION_VIEW lets the system choose which app opens the tutorial video.
     */
    private void openYoutubeTutorial() {
        Intent openTutorialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=1_32epIPjJs"));
        startActivity(openTutorialIntent);
    }

    private void openYoutubeTutorial_Samsung() {
        Intent openTutorialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=JMCNDzQM8Vg"));
        startActivity(openTutorialIntent);
    }

    /**
     * For the capture request, a denial shows a toast, and a null manager or projection returns
     * without any message. A success stores the projection, posts the start message and then runs
     * the follow-up step for the current mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_CODE_SETTINGS: {
                Application.getAppPreference().updatePreference();
            }
            break;

            case REQUEST_CODE_SCREEN_CAPTURE: {
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(getContext(), getString(R.string.main_activity_toast_cast_permission_deny), Toast.LENGTH_SHORT).show();
                    return;
                }

                MediaProjectionManager mediaProjectionManager = ForegroundService.getProjectionManager();
                if (mediaProjectionManager == null) return;
                MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, intent);
                if (mediaProjection == null) return;

                ForegroundService.setMediaProjection(mediaProjection);
                EventBus.getDefault().post(new BusMessages("MESSAGE_ACTION_STREAMING_START"));
                final MainActivity activity = (MainActivity) getActivity();
                // In mode 0 on a device where isSamsungDevice is true, the guide text is changed
                // and the screen is locked with "Connecting". The TV permission popup opens 2000
                // ms later, and the screen is unlocked at the same time.
                if (mCurrentIndex == 0 && activity.isSamsungDevice()) {
                    fragmentBinding.textGuide.setText(R.string.text_guide_service_on_samsung);
                    activity.lockScreen("Connecting");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.openPopupPermissionSamsungTV();
                            activity.unLockScreen();
                        }
                    }, 2000);
                }
                // In mode 1 the screen is locked with "Casting", and 2000 ms later the stream is
                // cast to the current server address.
                if (mCurrentIndex == 1) {
                    activity.lockScreen("Casting");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.castDirectMirroring(Application.getMainActivityViewModel().getServerAddressText());
                        }
                    }, 2000);
                }
            }
            break;
        }
    }

    /**
     * Registering here delivers any pending sticky BusMessages event to onMessageEvent straight
     * away.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        Application.getAppData().setActivityRunning(true);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, matching the registration in onStart, so no bus events
        // reach a stopped fragment.
        EventBus.getDefault().unregister(this);
        Application.getAppData().setActivityRunning(false);
        super.onStop();
    }
}
