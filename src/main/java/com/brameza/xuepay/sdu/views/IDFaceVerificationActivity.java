/*
 * Runs a motion liveness check, has the server score it, and then submits the student's identity
 * before moving to the main screen. takePhoto launches MotionLivenessActivity, and
 * onActivityResult reads the captured frames and liveness ID from MotionLivenessImageHolder, shows
 * the first frame, and passes the ID to verifyLiveness, whose score sets faceVerified. nextStep
 * proceeds only when faceVerified is true, then chains submitIdentity and queryFaceResult through
 * ResultCallback, where resultCode 0 carries the response JSON string and 2 carries the
 * VolleyError. The user fields loaded in onCreate are shared by both requests, so loadUserInfo
 * must have run before nextStep.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.liveness.motion.MotionLivenessImageHolder;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.model.IDCard;
import com.brameza.xuepay.sdu.model.IDFaceModel;
import com.brameza.xuepay.sdu.network.RequestSender;
import com.brameza.xuepay.sdu.network.ResponseListener;
import com.brameza.xuepay.sdu.utils.CipherUtils;
import com.brameza.xuepay.sdu.utils.FileUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.SignUtils;
import com.brameza.xuepay.sdu.utils.StringUtils;
import com.brameza.xuepay.sdu.views.widget.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IDFaceVerificationActivity extends BaseActivity {
    @BindView(R.id.tv_header_back)
    TextView tvHeaderBack;
    @BindView(R.id.tv_header_title)
    TextView tvHeaderTitle;
    @BindView(R.id.btn_camera_face)
    Button btnCameraFace;
    @BindView(R.id.btn_id_face_next)
    Button btnIdFaceNext;
    @BindView(R.id.iv_id_face)
    CircleImageView ivIdFace;
    @BindView(R.id.ll_id_face)
    LinearLayout llIdFace;
    @BindView(R.id.tv_notification)
    TextView tvNotification;

    /**
     * Holds this activity so toasts and intents created inside the network callbacks have a
     * Context.
     */
    private Context context;
    //活体检测ID
    private String livenessId;
    //活体检测的得分
    private double faceScore = 0.0;
    //通过阈值
    private final double passThreshold = 0.7;
    private IDCard idCard;

    /**
     * Set only inside the verifyLiveness callback. It stays false, its default, until a score of
     * at least passThreshold arrives, and nextStep refuses to upload until then.
     */
    private boolean faceVerified;

    private String userSno;
    private String idNo;
    private String imei;
    private String schoolId;
    /**
     * Holds the last parsed response; the second request overwrites the result of the first.
     */
    private IDFaceModel faceResult;
    private boolean idUploaded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_face_verification);
        context = IDFaceVerificationActivity.this;
        XuePayApplication.addActivity(this);
        ButterKnife.bind(this);

        initHeader();
        // Runs after binding, so the user fields are filled before any button can be pressed.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Reads the logged-in user from UserManager once; nextStep reuses these captured values
        // even if the stored user changes later.
        userSno = UserManager.getInstance().getUserInfo().getUserSno();
        idNo = UserManager.getInstance().getUserInfo().getIdno();
        imei = StringUtils.getImei();
        // Fixed value that only queryFaceResult sends.
        schoolId = "9910422";
    }

    private void initHeader() {
        tvHeaderTitle.setText(R.string.id_face_title);
    }

    @OnClick(R.id.tv_skip)
    void close() {
        finish();
    }

    @OnClick(R.id.btn_camera_face)
    void takePhoto() {
        // Request code 0 is what onActivityResult checks to recognise this result; the extras are
        // read by MotionLivenessActivity.
        Intent intent = new Intent(context, MotionLivenessActivity.class);
        // 语音播报
        intent.putExtra("extra_voice", true);
        intent.putExtra("extra_difficulty", 256);
        intent.putExtra("extra_sequences", new int[]{0, 1, 2, 3});
        startActivityForResult(intent, 0);
    }

    @OnClick(R.id.btn_id_face_next)
    void nextStep() {
        // Both requests run only after a passing score; otherwise a toast asks the user to go back
        // and retry.
        if (faceVerified) {
            submitIdentity(userSno, idNo, imei, new ResultCallback() {
                @Override
                public void onResult(int type, int resultCode, Object data) {
                    if (resultCode == 0) {
                        Gson gson = new Gson();
                        faceResult = gson.fromJson(data.toString(), IDFaceModel.class);
                        // The first response must report isSucceed as the string "true". Any other
                        // value, a network error (resultCode 2) or a failed parse path shows the
                        // same upload failure toast.
                        if (faceResult.getIsSucceed().equals("true")) {
                            idUploaded = true;
                            queryFaceResult(userSno, schoolId, new ResultCallback() {
                                @Override
                                public void onResult(int type, int resultCode, Object data) {
                                    if (resultCode == 0) {
                                        Gson gson = new Gson();
                                        faceResult = gson.fromJson(data.toString(), IDFaceModel.class);
                                        // The second response must carry retcode "0" before the
                                        // local images are deleted and the app moves on.
                                        if (faceResult.getRetcode().equals("0")) {
                                            idUploaded = true;
                                            if (idUploaded) {
                                                //上传身份信息成功后删除相关图片
                                                FileUtils.deleteDir(new File(Environment.getExternalStorageDirectory() + "/xuepay/"));
                                                // MainActivity is started first, then
                                                // finishAllActivities is called; this activity
                                                // registered itself through addActivity in onCreate.
                                                startActivity(new Intent(context, MainActivity.class));
                                                XuePayApplication.finishAllActivities(context);
                                            } else {
                                                Toast.makeText(context, "上传信息失败，请使返回重新验证", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "上传信息失败，请使返回重新验证", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "上传信息失败，请使返回重新验证", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else {
                            Toast.makeText(context, "上传信息失败，请使返回重新验证", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "上传信息失败，请使返回重新验证", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(context, "检测不通过，请使返回重新验证！", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the liveness screen launched by takePhoto that finished with RESULT_OK; a
        // cancelled check leaves the previous state unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            List<byte[]> imageData = null;
            if (MotionLivenessImageHolder.getImageData() != null) {
                // The frames are copied into a new list before releaseImageData runs below, so
                // this list stays usable after the holder drops its data.
                imageData = new ArrayList<>(MotionLivenessImageHolder.getImageData());
            }
            // If the holder has no ID, livenessId keeps the value from an earlier attempt.
            if (MotionLivenessImageHolder.getLiveID() != null) {
                livenessId = MotionLivenessImageHolder.getLiveID();
            }

            // 释放检测图片数据
            MotionLivenessImageHolder.releaseImageData();

            if (imageData != null && imageData.size() >= 1) {
                // Only the first frame is decoded and shown in the circle view; the others are
                // dropped.
                byte[] faceImage = imageData.get(0);
                ivIdFace.setImageBitmap(BitmapFactory.decodeByteArray(faceImage, 0, faceImage.length));

                // Server verification needs a non-empty liveness ID; without one the image is
                // shown but faceVerified is not changed.
                if (livenessId != null && !livenessId.equals("")) {
                    //进行服务端验证
                    verifyLiveness(livenessId, new ResultCallback() {
                        @Override
                        public void onResult(int type, int resultCode, Object data) {
                            if (resultCode == 0) {
                                faceScore = (double) data;
                                // A score equal to the threshold passes: 0.7 sets faceVerified
                                // true, 0.69 sets it false. Only resultCode 0 is handled, so a
                                // failed check leaves faceVerified as it was.
                                if (faceScore < passThreshold) {
                                    faceVerified = false;
                                    Toast.makeText(context, "检测不通过，请使重新验证！", Toast.LENGTH_SHORT).show();
                                } else {
                                    faceVerified = true;
                                    Toast.makeText(context, "检测成功！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
                // The hint area is hidden whenever at least one frame came back, whether or not
                // server verification ran.
                llIdFace.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 服务端活体检测
     *
     * @param livenessCode 活体检测后返回的ID
     */
    public void verifyLiveness(String livenessCode, final ResultCallback resultCallback) {
        // Sends the liveness ID, plus the stored avatarImageID when one exists, so the server can
        // compare the live face with that image. The callback receives the verification score as a
        // Double.
        final HashMap<String, String> params = new HashMap<>();
        params.put("liveness_id", livenessCode);

        // 取回最后上传的照片，需要和服务端比较
        String imageID = PrefUtils.getString("avatarImageID");
        if (imageID != null) {
            params.put("image_id", imageID);
        }

        RequestSender.sendRequest(Request.Method.POST, ApiConfig.getUrl(75), params, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                String json;

                try {
                    //返回结果中文乱码，解决办法:先编码后解码
                    json = new String(response.toString().getBytes("iso8859-1"), "utf-8");

                    Gson gson = new Gson();
                    idCard = gson.fromJson(json, IDCard.class);
                    // Only code 1000 reaches the callback. 1002 and 4000 just show a toast and any
                    // other code does nothing, so in those cases the caller's faceVerified is left
                    // untouched.
                    switch (idCard.getCode()) {
                        case 1000:
                            double videoScore = idCard.getVerification_score();
                            // The score is boxed to a Double here, which the caller's (double)
                            // cast unboxes.
                            resultCallback.onResult(0, 0, videoScore);
                            break;
                        case 1002:
                            //http号请求超过限制
                            Toast.makeText(context, R.string.rate_limit_exceeded, Toast.LENGTH_SHORT).show();
                            break;
                        case 4000:
                            Toast.makeText(context, R.string.detection_failed, Toast.LENGTH_SHORT).show();
                            break;

                    }
                } catch (UnsupportedEncodingException e) {
                    // An unsupported charset is only logged; the callback is not invoked.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors are reported by toast only and never reach the callback.
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param sno  userSno
     * @param idno idNo
     * @param imei imei
     */
    private void submitIdentity(String sno, String idno, String imei, final ResultCallback callback) {
        // Packs sno, idno and imei into one JSON object, encrypts it with CipherUtils and
        // URL-encodes the result into the single jsondata parameter. Success passes the response
        // string with resultCode 0; failure passes the VolleyError with resultCode 2.
        HashMap<String, String> params = new HashMap<>();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sno", sno);
        jsonObject.addProperty("idno", idno);
        jsonObject.addProperty("imei", imei);

        // If encryption throws, jsondata is sent as null; if only the URL encoding throws, the
        // encrypted text is sent unencoded.
        String tempJson = null;
        try {
            //加密
            tempJson = CipherUtils.encrypt("CIPHER_KEY_PLACEHOLDER", jsonObject.toString());
            //解决加号被自动去掉,替换空格，中文参数分别编码
            tempJson = URLEncoder.encode(tempJson, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("jsondata", tempJson);
        RequestSender.sendRequest(Request.Method.POST, ApiConfig.getUrl(72), params, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResult(0, 0, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 2, error);
            }
        });
    }


    /**
     * 校验人脸
     *
     * @param userId   userSno
     * @param schoolId 9910422
     * @param callback callback
     */
    private void queryFaceResult(String userId, String schoolId, final ResultCallback callback) {
        // Sends user_id and user_school_id through SignUtils.sign, and the request uses the map
        // that sign returns, so whatever it adds travels with the two fields. Results follow the
        // same 0/2 resultCode convention as submitIdentity.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("user_school_id", schoolId);

        params = SignUtils.sign(params);

        RequestSender.sendRequest(Request.Method.POST, ApiConfig.getUrl(71), params, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResult(0, 0, response.toString());
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(0, 2, error);
            }
        });
    }
}
