/*
 * Verifies an identity card before face verification: the user picks an image or scans each side
 * of the card. The front's name and number must match the logged-in user's, and the images are
 * uploaded. The picker returns under request code 104, with a result code that chooses a camera
 * scan or a picked image. Scans pass a permission check and then IdCardActivity under request code
 * 2, and their result is read back from CardInfoHolder. Uploads run through RequestSender and
 * answer through ResultCallback, setting the shared flags frontVerified and backUploaded, which
 * next() needs before it opens IDFaceVerificationActivity.
 */
package com.brameza.xuepay.sdu.views;

import android.Manifest;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sensetime.sample.commonid.CardInfoHolder;
import com.sensetime.sample.commonid.IdCardActivity;
import com.sensetime.senseid.sdk.card.id.IdCardInfo;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.application.XuePayApplication;
import com.brameza.xuepay.sdu.model.IDCard;
import com.brameza.xuepay.sdu.network.RequestSender;
import com.brameza.xuepay.sdu.network.ResponseListener;
import com.brameza.xuepay.sdu.utils.BitmapUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IDCardVerificationActivity extends BaseActivity {
  /**
   * Last parsed upload reply; every uploadCardImage response overwrites it.
   */
  private IDCard idCardResult;
  /**
   * next() sets this to true once both flags hold, and nothing in this class sets it back to
   * false.
   */
  private boolean faceVerifyReady;
  /**
   * Path of the last picked image, set as a side effect of getImagePathFromIntent and read later
   * for the previews.
   */
  private String imagePath;
  private boolean backUploaded = false;
  /**
   * Set when the front's name and number match the account, either from a scan or from a server
   * reply; front upload failures clear it.
   */
  private boolean frontVerified;
  /**
   * The account's name and ID number from UserManager, compared against the values read from the
   * card.
   */
  private String userName;
  private String idNumber;
  /**
   * Name and number read from the card, either by the scanner or by the server.
   */
  private String cardName;
  private String cardNumber;
  private String userSno;
  private String schoolId;
  /**
   * The activity itself, kept for toasts and intents inside callbacks.
   */
  private Context context;
  /**
   * 当前正在识别的是身份证正面还是反面
   */
  private int photoSide = 0;

  /**
   * Views injected by ButterKnife.bind in onCreate; they stay null until then.
   */
  @BindView(R.id.btn_camera_front)Button btnCameraFront;
  @BindView(R.id.btn_camera_back)Button btnCameraBack;
  @BindView(R.id.ll_id_card_front)LinearLayout llIdCardFront;
  @BindView(R.id.ll_id_card_back)LinearLayout llIdCardBack;
  @BindView(R.id.iv_idcard_front)ImageView ivIdCardFront;
  @BindView(R.id.iv_idcard_back)ImageView ivIdCardBack;
  @BindView(R.id.ll_front_uploading)LinearLayout llFrontUploading;
  @BindView(R.id.ll_back_uploading)LinearLayout llBackUploading;
  @BindView(R.id.tv_header_back)TextView tvHeaderBack;
  @BindView(R.id.btn_idcard_next)Button btnIdCardNext;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_idcard_verification);
    context = this;
    XuePayApplication.addActivity(this);
    // Must follow setContentView so the bound views exist in the inflated layout.
    ButterKnife.bind(this);
    // Fills the user fields that the front-side checks compare against.
    loadUserInfo();
  }

  @OnClick void close() {
    finish();
  }

  @OnClick void frontPhoto() {
    // photoSide tells onActivityResult which side a later scan result belongs to; the picker gets
    // type 105 for the front and 106 for the back, and both return under request code 104.
    photoSide = 1;
    Intent intent = new Intent(this, SelectPicActivity.class);
    intent.putExtra("type", 105);
    startActivityForResult(intent, 104);
  }

  @OnClick void backPhoto() {
    photoSide = 2;
    Intent intent = new Intent(this, SelectPicActivity.class);
    intent.putExtra("type", 106);
    startActivityForResult(intent, 104);
  }

  @OnClick void next() {
    // Both flags must hold, but a failed check leaves faceVerifyReady as it was, so an earlier
    // success still lets the user through.
    if (frontVerified && backUploaded) {
      faceVerifyReady = true;
    }
    if (faceVerifyReady) {
      startActivity(new Intent(context, IDFaceVerificationActivity.class));
    } else {
      Toast.makeText(context, "请上传本人正确身份证信息！", Toast.LENGTH_SHORT).show();
    }
  }

  private void loadUserInfo() {
    userName = UserManager.getInstance().getUserInfo().getUserName();
    idNumber = UserManager.getInstance().getUserInfo().getIdno();
    userSno = UserManager.getInstance().getUserInfo().getUserSno();
    // Fixed school id, sent with the front-side upload in uploadCardImageWithInfo.
    schoolId = "9910422";
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Picker results: 107 and 108 start a camera scan of the front or back, while 109 and 110
    // carry a picked image of the front or back.
    if (requestCode == 104) {
      switch (resultCode) {
        case 107:
          checkPermissionsAndCapture(1);
          break;
        case 108:
          checkPermissionsAndCapture(2);
          break;
        case 109:
          llFrontUploading.setVisibility(View.VISIBLE);
          // This also stores the path in imagePath, which the preview below reads.
          String picturePath = getImagePathFromIntent(data);
          // Uploads the picked front as an ID card photo with cardSide 0. On status 0 (side is
          // front and the details match), the same image is uploaded again as face data with
          // cardSide 2 and the card details are toasted.
          uploadCardImage("image_file", 1, 0, picturePath, new ResultCallback() {
            @Override
            public void onResult(int type, int status, Object obj) {
              if (status == 0) {
                uploadCardImage("data", 0, 2, imagePath, new ResultCallback() {
                  @Override public void onResult(int type, int status, Object obj) {
                  }
                });
                Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show();
              }
            }
          });
          // The preview is shown right away from the local file, before the upload answers.
          Glide.with(context).load(Uri.fromFile(new File(imagePath))).into(ivIdCardFront);
          llIdCardFront.setVisibility(View.GONE);
          break;
        case 110:
          llBackUploading.setVisibility(View.VISIBLE);
          String backPicPath = getImagePathFromIntent(data);
          // uploadCardImage answers with status 1 only when the server reports a back side.
          uploadCardImage("image_file", 1, 1, backPicPath, new ResultCallback() {
            @Override
            public void onResult(int type, int status, Object obj) {
              if (status == 1) {
                Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show();
                backUploaded = true;
              }
            }
          });
          Glide.with(context).load(Uri.fromFile(new File(imagePath))).into(ivIdCardBack);
          llIdCardBack.setVisibility(View.GONE);
          break;
      }
    }

    // Scan results use request code 2; picker results (104) also pass this test, but their codes
    // 107 to 110 match no case below.
    if (requestCode != 1) {
      switch (resultCode) {
        case RESULT_OK:
          // The scanner leaves its result in CardInfoHolder rather than in the intent; on null
          // nothing further happens.
          IdCardInfo cardInfo = CardInfoHolder.getCardInfo();
          if (cardInfo == null) {
            return;
          }
          if (photoSide == 1) {
            final int[] image = cardInfo.getFrontImage();
            if (image != null && image.length > 0) {
              // The pixel array is read as a 1280 by 800 ARGB image, so it must hold at least
              // 1,024,000 values.
              Bitmap cardImage = Bitmap.createBitmap(image,
                  1280,
                  800, Bitmap.Config.ARGB_8888);
              ivIdCardFront.setImageBitmap(cardImage);

              cardName = cardInfo.getName();
              cardNumber = cardInfo.getNumber();

              // Name and number must both equal the account's exactly for the front to be
              // accepted.
              if (userName.equals(cardName) && idNumber.equals(cardNumber)) {
                // The file built below is expected at the location saveBitmap uses for the name
                // given here.
                BitmapUtils.saveBitmap(cardImage, "IDCardFront");

                File imgFile = new File(Environment.getExternalStorageDirectory() + "/xuepay/IDCardFront.jpg");
                HashMap<String, String> map = new HashMap<>();
                map.put("name", cardInfo.getName());
                map.put("gender", cardInfo.getSex());
                map.put("nation", cardInfo.getNation());
                map.put("birth", cardInfo.getBirthday());
                map.put("address", cardInfo.getAddress());
                map.put("number", cardInfo.getNumber());
                // Sends the image with the recognised fields plus user number and school id. Only
                // a failure clears frontVerified, which is set to true right after this call
                // returns, before any reply arrives.
                uploadCardImageWithInfo(imgFile.getAbsolutePath(), map, new ResultCallback() {
                  @Override public void onResult(int type, int status, Object obj) {
                    if (status != 0) {
                      frontVerified = false;
                      Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                      llIdCardFront.setVisibility(View.VISIBLE);
                    }
                  }
                });

                // Crops the portrait area. For a 1280 by 800 card the rectangle starts at x 800, y
                // 114 and is 426 wide and 480 tall, ending at 1226 and 594, inside the image.
                Bitmap avatar = Bitmap.createBitmap(cardImage, cardImage.getWidth() / 8 * 5, cardImage.getHeight() / 7,
                    cardImage.getWidth() / 3, cardImage.getHeight() / 5 * 3);
                BitmapUtils.saveBitmap(avatar, "IDAvatar");

                File avatarFile = new File(Environment.getExternalStorageDirectory() + "/xuepay/IDAvatar.jpg");
                // Uploads the crop as face data (fileType 0, cardSide 2); its reply stores the
                // returned image id under avatarImageID.
                uploadCardImage("data", 0, 2, avatarFile.getAbsolutePath(), new ResultCallback() {
                  @Override public void onResult(int type, int status, Object obj) {
                  }
                });

                llIdCardFront.setVisibility(View.GONE);
                frontVerified = true;
              } else {
                Toast.makeText(context, "账户信息与身份证不符，请重新上传!", Toast.LENGTH_SHORT).show();
                llIdCardFront.setVisibility(View.VISIBLE);
              }

              // This toast shows whether or not the details matched.
              String result =
                  "姓名：" + cardInfo.getName() + "\n" + "身份证号：" + cardInfo.getNumber();
              Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
          } else if (photoSide == 2) {
            final int[] image = cardInfo.getBackImage();
            if (image != null && image.length > 0) {
              Bitmap cardImage = Bitmap.createBitmap(image, 1280,
                  800, Bitmap.Config.ARGB_8888);
              ivIdCardBack.setImageBitmap(cardImage);
              llIdCardBack.setVisibility(View.GONE);
              // The back needs no matching; any non-empty back image counts as uploaded.
              backUploaded = true;
              String result = "签发机关：" + cardInfo.getAuthority() + "\n" + "有效期限：" + cardInfo.getTimeLimit();
              Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            }
          }
          break;
        case RESULT_CANCELED:
          Toast.makeText(context, R.string.canceled, Toast.LENGTH_SHORT).show();
          break;
        // The remaining codes come from IdCardActivity, and each maps to a string resource.
        case 2:
        case 3:
          Toast.makeText(context, R.string.error_camera, Toast.LENGTH_SHORT).show();
          break;
        case 4:
          Toast.makeText(context, R.string.license_file_not_found, Toast.LENGTH_SHORT)
              .show();
          break;
        case 5:
        case 13:
          Toast.makeText(context, R.string.error_wrong_state, Toast.LENGTH_SHORT).show();
          break;
        case 6:
          Toast.makeText(context, R.string.license_expire, Toast.LENGTH_SHORT).show();
          break;
        case 7:
          Toast.makeText(context, R.string.error_package_name, Toast.LENGTH_SHORT)
              .show();
          break;
        case 8:
          Toast.makeText(context, R.string.license_invalid, Toast.LENGTH_SHORT).show();
          break;
        case 9:
          Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
          break;
        case 10:
          Toast.makeText(context, R.string.model_fail, Toast.LENGTH_SHORT).show();
          break;
        case 11:
          Toast.makeText(context, R.string.model_not_found, Toast.LENGTH_SHORT).show();
          break;
        case 12:
          Toast.makeText(context, R.string.error_api_key_secret, Toast.LENGTH_SHORT)
              .show();
          break;
        case 14:
          Toast.makeText(context, R.string.error_server, Toast.LENGTH_SHORT).show();
          break;
      }
    }
  }

  /**
   * Requests only the missing permissions and uses cardSide as the request code, so
   * onRequestPermissionsResult can resume the same scan. When all are granted, or below Android M
   * where grants come at install, the scan starts directly.
   */
  private void checkPermissionsAndCapture(int cardSide) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<String> permissionNeeded = null;
      if (checkSelfPermission(Manifest.permission.CAMERA)
          != PackageManager.PERMISSION_GRANTED) {
        permissionNeeded = new ArrayList<>();
        permissionNeeded.add(Manifest.permission.CAMERA);
      }
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        if (permissionNeeded == null) {
          permissionNeeded = new ArrayList<>();
        }
        permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
      if (permissionNeeded != null) {
        String[] requestPerms = new String[permissionNeeded.size()];
        permissionNeeded.toArray(requestPerms);
        requestPermissions(requestPerms, cardSide);
      } else {
        dispatchCaptureSide(cardSide);
      }
    } else {
      dispatchCaptureSide(cardSide);
    }
  }

  /**
   * 根据识别模式启动身份证识别。
   *
   * @param cardSide 0、1、2 为身份证的某一面，3 为仅识别姓名和号码
   */
  private void dispatchCaptureSide(int cardSide) {
    // Sides 0 to 2 start the same scan and differ only in the side extra passed on.
    switch (cardSide) {
      case 0:
        startIdCardScan(cardSide);
        break;
      case 1:
        startIdCardScan(cardSide);
        break;
      case 2:
        startIdCardScan(cardSide);
        break;
      case 3:
        startNameNumberScan();
        break;
    }
  }

  private void startIdCardScan(int cardSide) {
    Intent intent = new Intent(this, IdCardActivity.class);
    intent.putExtra("extra_card_side", cardSide);
    // Request code 2 sends the result into the second block of onActivityResult.
    startActivityForResult(intent, 2);
  }

  private void startNameNumberScan() {
    Intent intent = new Intent(this, IdCardActivity.class);
    // Name-and-number mode always scans side 1.
    intent.putExtra("extra_card_side", 1);
    intent.putExtra("extra_ony_name_number", true);
    startActivityForResult(intent, 2);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    // Only the codes that checkPermissionsAndCapture can use are handled here.
    if (requestCode == 1
        || requestCode == 2
        || requestCode == 0
        || requestCode == 3) {
      handlePermissionResult(requestCode, grantResults);
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private void handlePermissionResult(int requestCode, int[] grantResults) {
    // One denial stops the scan, while an empty grantResults array, as for an interrupted request,
    // falls through and dispatches anyway.
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(context, R.string.error_camera, Toast.LENGTH_SHORT).show();
        return;
      }
    }
    dispatchCaptureSide(requestCode);
  }

  private String getImagePathFromIntent(Intent data) {
    // Resolves the content URI to a file path through the MediaStore DATA column, reading only the
    // first row.
    Uri imageUri = data.getData();
    String[] filePathColumn = { MediaStore.Images.Media.DATA };
    CursorLoader cursorLoader = new CursorLoader(this, imageUri,
        filePathColumn, null, null, null) ;
    // loadInBackground runs the query synchronously on the calling thread.
    Cursor cursor = cursorLoader.loadInBackground();
    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    imagePath = cursor.getString(columnIndex);
    cursor.close();
    return imagePath;
  }

  /**
   * 上传图片的HTTP POST请求
   *
   * @param paramName name of the uploaded file part
   * @param fileType  0:avatar photo 1:ID card photo
   * @param cardSide  0:front side 1:back side 2:face photo
   * @param filePath upload file path
   * @param callback  the result of the request
   */
  public void uploadCardImage(String paramName, final int fileType, final int cardSide,
                              String filePath, final ResultCallback callback) {
    // fileType picks the endpoint, and any other value leaves the url empty.
    String url = "";
    if (fileType == 0) {
      url = ApiConfig.getUrl(73);
    } else if (fileType == 1) {
      url = ApiConfig.getUrl(74);
    }

    final File uploadFile = new File(filePath);
    RequestSender.upload(paramName, 1, url, new ResponseListener() {

      @Override
      public void onResponse(JSONObject response) {
        if (response != null) {
          try {
            // Takes the string's ISO-8859-1 bytes and decodes them as UTF-8, so text that arrived
            // as Latin-1 characters reads as UTF-8 again.
            String transResponse = new String(response.toString().getBytes("iso8859-1"), "utf-8");
            Gson gson = new Gson();
            idCardResult = gson.fromJson(transResponse, IDCard.class);

            // Code 1000 is success; each other listed code hides both uploading indicators, shows
            // its message and re-shows both pickers, and unlisted codes change nothing.
            switch (idCardResult.getCode()) {
              case 1000:
                llFrontUploading.setVisibility(View.GONE);
                llBackUploading.setVisibility(View.GONE);
                String side = idCardResult.getSide();
                // Face uploads store the returned id and report type 2, status 0 before the side
                // checks run.
                if (fileType == 0) {
                  PrefUtils.putString("avatarImageID", idCardResult.getId());
                  callback.onResult(2, 0, PrefUtils.getString("avatarImageID"));
                }
                // For a front upload the server's side must be front and its name and number must
                // equal the account's, and only then does the callback fire with status 0. A
                // mismatch or the wrong side re-shows the front picker instead.
                if (cardSide == 0) {
                  if (side.equals("front")) {
                    String info = idCardResult.getInfo().getName() + "\n"
                        + idCardResult.getInfo().getGender() + "\n"
                        + idCardResult.getInfo().getNumber();
                    cardName = idCardResult.getInfo().getName();
                    cardNumber = idCardResult.getInfo().getNumber();
                    if (cardName.equals(userName) && cardNumber.equals(idNumber)) {
                      frontVerified = true;
                      callback.onResult(0, 0, info);
                    } else {
                      llIdCardFront.setVisibility(View.VISIBLE);
                      Toast.makeText(context, "账户信息与身份证不符，请重新上传!", Toast.LENGTH_SHORT).show();
                    }
                  }  else {
                    Toast.makeText(context, "请上传本人正面身份证照片！", Toast.LENGTH_SHORT).show();
                    llIdCardFront.setVisibility(View.VISIBLE);
                  }
                } else if (cardSide == 1) {
                  // A back upload reports status 1 whenever the side is back, with no content
                  // check.
                  if (side.equals("back")) {
                    String info = idCardResult.getInfo().getAuthority() + "\n"
                        + idCardResult.getInfo().getTimelimit();
                    callback.onResult(0, 1, info);
                  } else {
                    Toast.makeText(context, "请上传本人反面身份证照片！", Toast.LENGTH_SHORT).show();
                    llIdCardBack.setVisibility(View.VISIBLE);
                  }
                }
                break;
              case 1002:
                llFrontUploading.setVisibility(View.GONE);
                llBackUploading.setVisibility(View.GONE);
                Toast.makeText(context, R.string.rate_limit_exceeded, Toast.LENGTH_SHORT).show();
                llIdCardFront.setVisibility(View.VISIBLE);
                llIdCardBack.setVisibility(View.VISIBLE);
                break;
              case 2003:
                llFrontUploading.setVisibility(View.GONE);
                llBackUploading.setVisibility(View.GONE);
                Toast.makeText(context, R.string.invalid_image_size, Toast.LENGTH_SHORT).show();
                llIdCardFront.setVisibility(View.VISIBLE);
                llIdCardBack.setVisibility(View.VISIBLE);
                break;
              case 2004:
                llFrontUploading.setVisibility(View.GONE);
                llBackUploading.setVisibility(View.GONE);
                Toast.makeText(context, R.string.invalid_content_length, Toast.LENGTH_SHORT).show();
                llIdCardFront.setVisibility(View.VISIBLE);
                llIdCardBack.setVisibility(View.VISIBLE);
                break;
              case 2005:
                llFrontUploading.setVisibility(View.GONE);
                llBackUploading.setVisibility(View.GONE);
                Toast.makeText(context, R.string.invalid_image_type, Toast.LENGTH_SHORT).show();
                llIdCardFront.setVisibility(View.VISIBLE);
                llIdCardBack.setVisibility(View.VISIBLE);
                break;
              case 2006:
                llFrontUploading.setVisibility(View.GONE);
                llBackUploading.setVisibility(View.GONE);
                Toast.makeText(context, R.string.corrupted_image_error, Toast.LENGTH_SHORT).show();
                llIdCardFront.setVisibility(View.VISIBLE);
                llIdCardBack.setVisibility(View.VISIBLE);
                break;
              case 4001:
                llFrontUploading.setVisibility(View.GONE);
                llBackUploading.setVisibility(View.GONE);
                Toast.makeText(context, R.string.detection_failed, Toast.LENGTH_SHORT).show();
                llIdCardFront.setVisibility(View.VISIBLE);
                llIdCardBack.setVisibility(View.VISIBLE);
                break;
            }

          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onError(VolleyError error) {
        // Every network error shows the same message and restores the picker for its side. Face
        // uploads (cardSide 2) take the front branch and also clear frontVerified.
        Toast.makeText(context, "照片不合规，请重新上传正确身份证照片", Toast.LENGTH_SHORT).show();
        if (cardSide == 1) {
          llBackUploading.setVisibility(View.GONE);
          llIdCardBack.setVisibility(View.VISIBLE);
        } else {
          llFrontUploading.setVisibility(View.GONE);
          llIdCardFront.setVisibility(View.VISIBLE);
        }
        if (cardSide == 2) {
          frontVerified = false;
        }
      }
    }, uploadFile);
  }

  /**
   * Adds the user number and school id to the caller's map in place, then posts the map with the
   * image to endpoint 71.
   */
  private void uploadCardImageWithInfo(String path, HashMap<String, String> map, final ResultCallback callback) {
    map.put("user_sno", userSno);
    map.put("user_school_id", schoolId);
    final File imgFile = new File(path);
    RequestSender.uploadWithParams(1, ApiConfig.getUrl(71), map, new ResponseListener() {
      @Override public void onResponse(JSONObject response) {
        // Every reply counts as status 0, because the response body is never inspected.
        callback.onResult(0, 0, response.toString());
      }

      @Override public void onError(VolleyError error) {
        // Errors report status 2 with the text "error".
        if (callback != null) {
          callback.onResult(0, 2, "error");
        }
      }
    }, imgFile);
  }
}
