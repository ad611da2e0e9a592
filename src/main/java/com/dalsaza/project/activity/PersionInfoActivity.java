/*
 * Shows and edits the signed-in user's profile: phone, nickname and avatar, taken from
 * MyApplication. Tapping the avatar offers album or camera, and either result goes through a 64x64
 * square crop whose bitmap is rounded, cached as head.png, recorded as the local head path and
 * uploaded. Tapping the nickname opens a dialog whose confirmed text is sent to the server, and
 * the reply reaches the handler, which updates the label and MyApplication when the code is 0. A
 * saved avatar or nickname sets result_save_code, which makes finish report RESULT_OK to the
 * caller.
 */
package com.dalsaza.project.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MyApplication;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsaza.project.R;
import com.dalsaza.project.entity.DownloadAvatarBean;
import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.img.ImageCacheUtil;
import com.dalsaza.project.util.img.ImageLoad;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;
import com.dalsaza.project.util.net.FormFile;
import com.dalsaza.project.util.net.parse.ParserObjcet;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息
 * 
 */
public class PersionInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView w_back;
    private RelativeLayout w_persion_head,w_user_nick_lay;
    private ImageView w_user_head;
    private TextView w_user_nick,w_user_phone;
    private RelativeLayout w_change_pwd;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * These three request codes route results in onActivityResult: album pick, camera capture,
     * then crop.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;// 获取图片
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;// 拍照
    private static final int PHOTORESOULT = 3;
    /**
     * Used both as the camera's output file name and as the cache key for the cropped avatar.
     */
    private static final String CAMERA_FILE_NAME = "head.png";// 头像的名称
    private File cameraFile;
    private String imgName;
    private ImageCacheUtil cacheUtil;
    private String nick_name;
    private File uploadFile;
    /**
     * Set after a successful nickname change or a saved avatar; finish reads it to choose the
     * result.
     */
    private boolean result_save_code=false;
    /**
     * Equals the index of the album entry in the source dialog; every other index opens the
     * camera.
     */
    private int SELECT_PICTURE=0;
    public  static final int call_for_result=7836;

    /**
     * Created while the activity is constructed, so its messages run on the main thread and may
     * touch views. Every message shows its text and hides the loading shown by changeNick, and
     * what == 0 also applies nick_name to the label and MyApplication.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            String message=(String)msg.obj;
            showToast(message);
            if(msg.what==0){
                result_save_code=true;
                w_user_nick.setText(nick_name);
                MyApplication.setNick_name(nick_name);
            }
            dismissLoading();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mymsg_fragment);
        cacheUtil = new ImageCacheUtil();
        // The camera writes its photo to this file, and the crop step later reads it back.
        cameraFile = new File(FileUtil.LOCAL_IMAGE_PATH, CAMERA_FILE_NAME);
        init();
    }
    private void init() {
        w_back = (ImageView) findViewById(R.id.userInfo_back);
        w_persion_head =(RelativeLayout) findViewById(R.id.persion_head);
        w_user_head = (ImageView) findViewById(R.id.w_user_head);
        w_user_nick_lay =(RelativeLayout) findViewById(R.id.w_user_nick_lay);
        w_user_nick = (TextView) findViewById(R.id.w_user_nick);
        w_user_phone =(TextView) findViewById(R.id.w_user_phone);
        w_change_pwd =(RelativeLayout) findViewById(R.id.w_change_pwd);
        w_back.setOnClickListener(this);
        w_persion_head.setOnClickListener(this);
        w_user_head.setOnClickListener(this);
        w_user_nick_lay.setOnClickListener(this);
        w_user_nick.setOnClickListener(this);
        w_change_pwd.setOnClickListener(this);
        // Runs after the listeners are set, so the screen is filled when it first appears.
        UpdatUI();
    }

    /**
     * 更新个人信息
     */
    private void UpdatUI() {

        w_user_phone.setText(MyApplication.getPhone());

        String nick="";
        // A stored nickname equal to the placeholder title counts as unset, and the label stays
        // blank.
        if(!"个人信息".equals(MyApplication.getNick_name())){
            nick= MyApplication.getNick_name();
        }
        w_user_nick.setText(nick);

        // A caller can pass the cache name of an avatar already on disk; without it, the avatar
        // address is fetched from the server.
        imgName = getIntent().getStringExtra("imgName");
        if(imgName==null){
            getImageFromNet(w_user_head);
        }else{
            ImageCacheUtil cacheUtil = new ImageCacheUtil();
            Bitmap bmp = cacheUtil.getBitmap(imgName);
            // The cached bitmap is rounded the same way as a newly cropped one.
            bmp= new ImageLoad().toRoundCorner(bmp,ImageLoad.ANGLE.HALF);
            w_user_head.setImageBitmap(bmp);
        }

    }

    /**
     * 获取头像地址
     *
     * @param imageView
     */
    public void getImageFromNet(final ImageView imageView){
        String url=	 URLS.AVARTAR_DONLOAD;
        Map<String,String > param=null;
        DownloadAvatarBean downloadAvatarBean=new DownloadAvatarBean();
        // The response is parsed by ParserObjcet into a DownloadAvatarBean. On success, the
        // header_img address is loaded into the view and stored under the user's phone; a null
        // result changes nothing, and a failure only shows its message.
        asyncHttp.get(url, downloadAvatarBean, param, new ParserObjcet(), new AsyncHttpResponseClazz() {
            public void onSuccess(java.util.List<String> cookies, Object object) {
                if (object!=null) {
                    DownloadAvatarBean avatarBean=(DownloadAvatarBean) object;
                    ImageLoad imageLoad=new ImageLoad();
                    imageLoad.loadImage(PersionInfoActivity.this,imageView,avatarBean.getHeader_img(),true);
                    MyApplication.setheader_img(MyApplication.getPhone(),avatarBean.getHeader_img());
                }
            };
            public void onFailer(java.util.List<String> cookies, String msg) {
                showToast(msg);
            };

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userInfo_back:
                finish();
                break;
            case R.id.persion_head:
            case R.id.w_user_head:
                // Index 0 is the album and index 1 is the camera, matched against SELECT_PICTURE
                // in the item listener.
                final CharSequence[] items = { "相册", "相机" };
                AlertDialog alertDialog=new AlertDialog.Builder(this).setTitle( "选择图片来源" )
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which==SELECT_PICTURE){
                                    getImageFromAlbum();//相册
                                }else {
                                    getImageFromCamera();//相机
                                }
                            }
                        }).create();
                alertDialog.show();

                break;
            case R.id.w_user_nick_lay:
            case R.id.w_user_nick:
                final EditText nickInput = new EditText(this);
                // Nicknames are capped at 10 characters as they are typed.
                InputFilter[] filters={ new InputFilter.LengthFilter(10)};
                nickInput.setFilters(filters);
                nickInput.setHint(R.string.change_nick);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("修改昵称").setIcon(android.R.drawable.ic_dialog_info)
                        .setView(nickInput).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Sets the dialog's private mShowing flag back to true through
                                    // reflection, so cancel closes the dialog even after an empty
                                    // confirm has cleared the flag.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String content = nickInput.getText()
                                        .toString();
                                // For blank or whitespace-only input, clearing mShowing makes the
                                // dismiss that follows the button press leave the dialog open for
                                // another try.
                                if (content == null || "".equals(content.trim())) {
                                    showToast("请输入正确的昵称");
                                    try {
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
                                        field.setAccessible( true );
                                        field.set(dialog,false);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }else {
                                    try {
                                        // Restores the flag so that a valid confirm closes the
                                        // dialog as usual.
                                        Field field = dialog.getClass().getSuperclass()
                                                .getDeclaredField( "mShowing" );
                                        field.setAccessible( true);
                                        field.set(dialog, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Kept in a field so the handler can show it once the server
                                    // accepts it.
                                    nick_name=content;
                                    changeNick(content);
                                }
                            }
                        });
                builder.show();
                break;
            case R.id.w_change_pwd:
                Intent intent=new Intent(this,ModifyActivity.class);
                startActivity(intent);
                break;

        }

    }



    private void getImageFromAlbum() {
        // Asks any app offering openable images, through a chooser; its result arrives under
        // REQUEST_CODE_PICK_IMAGE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(IMAGE_UNSPECIFIED);
        startActivityForResult(
                Intent.createChooser(intent, "选择图片"),
                REQUEST_CODE_PICK_IMAGE);

    }

    /**
     * @功能描述： 获取图片来源相机
     */
    private void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        // The camera is started only with mounted external storage, since its output goes to
        // cameraFile; otherwise a toast asks for the card.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent cameraIntent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(cameraFile));
            startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            showToast("请确认已经插入SD卡");
        }
    }



    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pick branch does not check resultCode; a cancelled picker returns null data, and
        // nothing happens.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (data != null) {
                final Uri uri = data.getData();
                startPhotoZoom(uri);
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA && resultCode == RESULT_OK) {
            // The camera returns no image data itself, so the crop reads the photo back from
            // cameraFile.
            startPhotoZoom(Uri.fromFile(cameraFile));

        }
        else if(requestCode==PHOTORESOULT){
            if(data!=null){
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 75, stream);//(0-100)压缩文件
                    photo = new ImageLoad().toRoundCorner(photo, ImageLoad.ANGLE.HALF);
                    try {
                        // If saving throws an IOException, the view is not updated and nothing is
                        // uploaded.
                        cacheUtil.savaBitmap(CAMERA_FILE_NAME, photo);
                        w_user_head.setImageBitmap(photo);
                        String uploadPath = cacheUtil.getImgPath(CAMERA_FILE_NAME);
                        // An empty cache path leaves the flag, the stored head path and the upload
                        // untouched.
                        if(!TextUtils.isEmpty(uploadPath)){
                            result_save_code=true;
                            MyApplication.setHeadLocalPath(MyApplication.getPhone(),uploadPath);
                            uploadFile=new File(uploadPath);
                            setImagetoNet(uploadFile);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    }

    /**
     * 上传头像到后台
     */
    public void setImagetoNet(File file){
        String url = URLS.AVATAR_UPLOAD;
        Map<String, String> param = new HashMap<>();
        // The file is sent as form field "header_img"; a failed upload shows its message.
        asyncHttp.get(url, null, param,new FormFile(file,"header_img"),null,new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object responseStr) {

            }
            @Override
            public void onFailer(List<String> cookies, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 裁剪图片
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {

        // Requests a 1:1 crop scaled to 64x64 pixels, returned as a bitmap in the result extras
        // under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 64);
        intent.putExtra("outputY", 64);
        //return-data为true时，会直接返回bitmap数据
        intent.putExtra("return-data", true);
        //返回能显示可用的bitmap
        startActivityForResult(intent, PHOTORESOULT);
    }

    private void changeNick(String nick){
        // The loading indicator stays visible until the handler receives either reply.
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("nick_name", nick);
        asyncHttp.get(URLS.CHANGE_NICK, null, param,  null,new AsyncHttpResponseClazz() {
            @Override
            public void onSuccess(List<String> cookies, Object responseStr) {
                // The reply is read as {"header":{"code":..,"msg":..}}. For example, code 0
                // becomes what 0 with the text "修改成功" and applies the nickname, while code 5 shows
                // the server's msg and leaves the label unchanged.
                JSONObject childObj = JSON.parseObject(responseStr.toString()).getJSONObject("header");
                int code=childObj.getInteger("code");
                String message=childObj.getString("msg");
                if(code==0){
                    message="修改成功";
                }

                Message msg= handler.obtainMessage();
                msg.obj=message;
                msg.what=code;
                handler.sendMessage(msg);
            }
            @Override
            public void onFailer(List<String> cookies, String msg) {
                // A network failure takes the same handler path, so the toast and dismissLoading
                // run on the main thread.
                Message mmsg= handler.obtainMessage();
                mmsg.obj=msg;
                // 非0表示失败，避免被当作修改成功
                mmsg.what=-1;
                handler.sendMessage(mmsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart("PersionInfoActivity");// 统计页面
        MobclickAgent.onResume(this); // 友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersionInfoActivity"); // 友盟统计
        MobclickAgent.onPause(this); // 友盟统计
    }
    @Override
    public void finish() {
        // RESULT_OK is reported only after a save; otherwise the caller gets the default cancelled
        // result.
        if(result_save_code){
            setResult(RESULT_OK);
        }
        super.finish();
    }


}
