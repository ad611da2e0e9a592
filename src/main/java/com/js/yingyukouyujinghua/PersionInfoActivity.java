/*
 * Shows the signed-in user's profile screen, filling the name, mobile and email views from
 * SharedPreferences according to the login kind stored under "user_name" in "User_state" (1, 2 or
 * 3). onCreate binds every view and sets the activity as its click listener before UpdatUI reads
 * the stored state, so init must run first. For kind 2, tapping the head row offers gallery or
 * camera. onActivityResult then decodes the image, crops it to a centred square scaled to 480 by
 * 480, rounds it, writes it as a PNG and stores that path under "path" so a later UpdatUI can
 * reload it. Logging out clears the Weibo session, four preference files and the views, and
 * leaving sends a "BroadcastReceiver" broadcast whose "Broadcast" extra is 3 when no login kind is
 * stored and 0 otherwise.
 */
package com.js.yingyukouyujinghua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.UserState;
import com.dalsaza.project.R;
import com.dalsaza.project.weibo.AccessTokenKeeper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import util.BitmapHelper;
import util.FileUtil;
import util.ImageUtil;
import util.MyProgressDialog;

public class PersionInfoActivity extends Activity implements View.OnClickListener {
	
	/**
	 * 添加相册和相机标识
	 */
		public static final int CONSULT_DOC_PICTURE = 1000;
		/**
		 * Request code for the camera capture; onActivityResult tells the two sources apart by
		 * these codes, and only this one also requires RESULT_OK.
		 */
		public static final int CONSULT_DOC_CAMERA = 1001;
	
		private ImageView imageHead;
		private ImageView imageNicheng;
		private ImageView imageModil;
		private ImageView imagePwd;
		private ImageView imageyouxiang;
		
		private TextView tvName;
		private TextView tvModil;
		private TextView tvEmail;
		private TextView tvPwd;
		private Button btnFinish;
		private ImageView image_head;
		private ImageView image_pwd;
		
		SharedPreferences sharedPreferences;
		private TextView tvBack;
		/**
		 * Position of the gallery item in the source chooser; the dialog's clicked position is
		 * compared against it, and any other position is treated as the camera.
		 */
		private int SELECT_PICTURE = 0;
		private int SELECT_CAMERA = 1;
		private Bitmap bmp;
		/**
		 * Target file of saveBitmap, built by appending ".jpg" straight onto the external storage
		 * directory path.
		 */
		private static final String path = Environment.getExternalStorageDirectory()+".jpg";
		private static final File bitmapPath = new File(path);
		private static Bitmap bmap;
		
		/**
		 * Set when the camera is launched and read back in onActivityResult, because the capture
		 * intent writes the photo to this file rather than returning it in the result.
		 */
		private Uri outputFileUri ; 
		
		MyProgressDialog Mydialog = null;
		//设置画板属性
				int cavas_width = 480;
				/**
				 * Side of the square that setCanvasBackgroud scales cropped images to; with both
				 * sides 480 the output is 480 by 480.
				 */
				int cavas_height = 480;
				/**
				 * Working values of setCanvasBackgroud, kept as fields and overwritten on each
				 * call; cut_width and cut_height both hold the shorter side of the source.
				 */
				int cut_height ;
				int cut_width;
				Matrix cut_matrix = new Matrix();
				int startx = 0;
				int starty = 0;
				Canvas cutCanvas = null;
				Bitmap cacheBitmap = null;
				Bitmap resultBitmap = null;
				
				private DisplayImageOptions options;
				
				RelativeLayout Phead;
				RelativeLayout mimaLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymsg_fragment);
		init();
		UpdatUI();
	}
	/**
	 * Reads the login kind from "User_state" under "user_name" (0 when missing) and fills the
	 * views for that kind; any other value leaves the layout's defaults in place.
	 */
	private void UpdatUI() {
		sharedPreferences = this.getSharedPreferences("User_state", MODE_PRIVATE);
		int user_state = sharedPreferences.getInt("user_name",0);
		// Email login: the stored "phone" value is shown in the email field. setClickable(false)
		// runs after init's setOnClickListener, which had made these views clickable, so this
		// order is what keeps them inert.
		if(user_state==1){
			//获取邮箱用户
			sharedPreferences = this.getSharedPreferences("UserLoginInfo_Email", MODE_PRIVATE);
			String phone=sharedPreferences.getString("phone", "");
			tvName.setText("我");
			tvEmail.setText(phone);
			imageHead.setClickable(false);
			mimaLayout.setClickable(false);
		}
		if(user_state==2){
			//获取手机用户
			sharedPreferences = this.getSharedPreferences("UserLoginInfo_Mobil", MODE_PRIVATE);
			String Mobil=sharedPreferences.getString("Mobil", "");
			String pwd=sharedPreferences.getString("pwd", "");
			String Mobile=sharedPreferences.getString("Mobile", "");
			String email=sharedPreferences.getString("Email", "");
			tvName.setText("我");
			tvModil.setText(Mobile);
			// The stored email can be the literal text "null", which is shown as an empty field
			// instead.
			if(!email.equals("null")){
			 tvEmail.setText(email);}
			else {
				tvEmail.setText("");
			}
			image_pwd.setVisibility(View.VISIBLE);
			image_head.setVisibility(View.VISIBLE);
			// The avatar path lives in "User_state", written there by saveMyBitmap, not in the
			// mobile login file; when no file exists at it, getDiskBitmap returns null and the
			// default head stays.
			sharedPreferences = this.getSharedPreferences("User_state", MODE_PRIVATE);
			String path= sharedPreferences.getString("path", "");
			Bitmap bitmap = getDiskBitmap(path);
			if(bitmap!=null){
				Bitmap roundedBitmap = getRoundedCornerBitmap(bitmap,250);
				imageHead.setImageBitmap(roundedBitmap);
			}
			
		}
		// Weibo login: the avatar is loaded from the stored URL through BitmapHelper. Detaching
		// the listener leaves the password row doing nothing when tapped.
		if(user_state==3){
			//获取微博用户
			sharedPreferences = this.getSharedPreferences("WeiBo_Info", MODE_PRIVATE);
			String weibo_name=sharedPreferences.getString("name", "");
			String avatarUrl=sharedPreferences.getString("url", "");
			BitmapHelper.getInstance().display(imageHead,avatarUrl);
			imageHead.setClickable(false);
			tvName.setText(weibo_name);
			mimaLayout.setOnClickListener(null);
		}
	}
	/**
	 * Binds the views and routes their taps to onClick; only four ids have a case there, so the
	 * other registered views, such as the name, mobile and email rows, do nothing when tapped.
	 */
	private void init() {
		imageHead = (ImageView) findViewById(R.id.Mymsgfragment_image_head);
		imageNicheng = (ImageView) findViewById(R.id.Mymsgfragment_image_nicheng);
		image_head=(ImageView) findViewById(R.id.Mymsgfragment_image_back);
		// Mymsgfragment_image_mima is looked up twice, so image_pwd and imagePwd refer to the same
		// view.
		image_pwd=(ImageView) findViewById(R.id.Mymsgfragment_image_mima);
		imageModil = (ImageView) findViewById(R.id.Mymsgfragment_image_mobil);
		imagePwd = (ImageView) findViewById(R.id.Mymsgfragment_image_mima);
		imageyouxiang = (ImageView) findViewById(R.id.Mymsgfragment_image_youxiang);
		tvName = (TextView) findViewById(R.id.Mymsgfragment_tv_nicheng);
		tvModil = (TextView) findViewById(R.id.Mymsgfragment_tv_mobil);
		tvEmail = (TextView) findViewById(R.id.Mymsgfragment_tv_youxiang);
		tvPwd = (TextView) findViewById(R.id.Mymsgfragment_tv_mima);
		btnFinish = (Button) findViewById(R.id.Mymsgfragment_BTN_back);
		RelativeLayout back = (RelativeLayout)findViewById(R.id.userInfo_back);
		RelativeLayout back_login = (RelativeLayout)findViewById(R.id.back_login);
		Phead = (RelativeLayout)findViewById(R.id.persion_head);
		Phead.setOnClickListener(this);
		back.setOnClickListener(this);
		imageHead.setOnClickListener(this);
		imageNicheng.setOnClickListener(this);
		imageModil.setOnClickListener(this);
		imagePwd.setOnClickListener(this);
		imageyouxiang.setOnClickListener(this);
		tvName.setOnClickListener(this);
		tvModil.setOnClickListener(this);
		tvEmail.setOnClickListener(this);
		tvPwd.setOnClickListener(this);
		back_login.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		mimaLayout = (RelativeLayout)findViewById(R.id.RelativeLayout1111);
		mimaLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Kind 0 or a missing key (-1) means no one is signed in, so 3 is broadcast; any stored
		// kind broadcasts 0. Either way the activity finishes.
		case R.id.userInfo_back:
			sharedPreferences = this.getSharedPreferences("User_state", MODE_PRIVATE);
			Boolean user_state1 =sharedPreferences.getBoolean("state",UserState.ISLOGEDIN);
			int sate = sharedPreferences.getInt("user_name", -1);
			if(sate==0||sate==-1){
			Intent i = new Intent();
			i.setAction("BroadcastReceiver");
			i.putExtra("Broadcast", 3);
			sendBroadcast(i);
			finish();
			}
			else{
			Intent i = new Intent();
			i.setAction("BroadcastReceiver");
			i.putExtra("Broadcast", 0);
			sendBroadcast(i);
			finish();
			}
			break;
		case R.id.persion_head:
			sharedPreferences = this.getSharedPreferences("User_state", MODE_PRIVATE);
			int user_state2=sharedPreferences.getInt("user_name",0);
			// Only mobile logins (kind 2) may change the avatar; other kinds ignore the tap.
			if(user_state2==2){
			image_head.setVisibility(View.VISIBLE);
			CharSequence[] items={"相册","相机"};
			new AlertDialog.Builder(this).setTitle("选择图片来源")
			.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 // Position 0 is the gallery item; the only other item, position 1, opens the
					 // camera.
					 if(which == SELECT_PICTURE){
						 
						 Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
				      
				         // CATEGORY_OPENABLE limits the picker to content that can be opened as a
				         // stream.
				         intent.addCategory(Intent.CATEGORY_OPENABLE);

				         intent.setType( "image/*" );

				         startActivityForResult( Intent.createChooser( intent, "选择图片" ) , CONSULT_DOC_PICTURE );
						  
					      }else{
							// Every capture targets the same file name in external storage, and
							// its URI is kept so the result handler can decode it.
							File file = new File(Environment.getExternalStorageDirectory(), "textphoto.jpg");  
					        outputFileUri = Uri.fromFile(file);  
					        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE );  
					        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);  
					        startActivityForResult(intent, CONSULT_DOC_CAMERA);  
					         }
				}
		}).create().show();
			}break;
		case R.id.RelativeLayout1111:
			sharedPreferences = this.getSharedPreferences("User_state", MODE_PRIVATE);
			int user_state3=sharedPreferences.getInt("user_name",0);
			// Only kind 2 can open the password change screen XiuGMActivity.
			if(user_state3==2){
			Intent i = new Intent(this,XiuGMActivity.class);
			startActivity(i);
			image_pwd.setVisibility(View.VISIBLE);
			}break;
			
		case R.id.Mymsgfragment_BTN_back:
			sharedPreferences = this.getSharedPreferences("User_state", MODE_PRIVATE);
			// The "state" flag defaults to false, so a missing value counts as signed out and only
			// a toast is shown.
			Boolean user_state =sharedPreferences.getBoolean("state",false);
			if(user_state != true){
				Toast.makeText(this, "您还未登录!", 1000).show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog alert = builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming clears every stored login, then broadcasts 3, the same value
						// sent when leaving with no login, before closing.
						clearuserinfo(); 
	                    Intent i = new Intent();
		                i.setAction("BroadcastReceiver");
		                i.putExtra("Broadcast", 3);
		                sendBroadcast(i);
						PersionInfoActivity.this.finish();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
				// The title added after create() still shows because builder.show() builds and
				// shows a new dialog from the builder's current settings.
				builder.setTitle("确定退出吗？");
				builder.show();
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		
		if(requestCode==CONSULT_DOC_PICTURE){
			if (data != null)  
	        {  
				Uri uri = data.getData();  
				// The file path is looked up through MediaStore's DATA column for the returned
				// content URI; a null cursor ends handling with no change.
				String[] proj = { MediaStore.Images.Media.DATA };  
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);  
				if (cursor == null) return;
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
				cursor.moveToFirst();  
				String path = cursor.getString(column_index);  
				if (cursor != null && !cursor.isClosed()) 
				{  
					cursor.close();  
				}  
				// The previous avatar bitmap is recycled before the field is replaced by the new
				// image.
				if (bmp != null)  
				{  
					bmp.recycle();  
				}              
				// Decode, crop to a centred square scaled to 480 by 480, then round the corners
				// with radius 250.
				bmp = BitmapFactory.decodeFile(path);  
				bmp = setCanvasBackgroud(bmp);
				bmp = ImageUtil.getRoundedCornerBitmap(bmp,250);
				
				//缓存图像到本地
				try {
					// Saving also records the file path under "path" in "User_state", which
					// UpdatUI reads on the next start.
					saveMyBitmap("Head", bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				imageHead.setImageBitmap(bmp);
	        }  
		}else if (requestCode==CONSULT_DOC_CAMERA && resultCode == RESULT_OK) {
			if (bmp != null)  
			{  
				bmp.recycle();  
			}  
			// The photo is read from the file the capture intent was told to write, since no
			// bitmap comes back in data.
			bmp = BitmapFactory.decodeFile(outputFileUri.getPath());
			bmp = setCanvasBackgroud(bmp);
			bmp = ImageUtil.getRoundedCornerBitmap(bmp,250);
			//缓存图像到本地
			try {
				saveMyBitmap("Head", bmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			imageHead.setImageBitmap(bmp);
		}
		else {
			Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		}
		}
	/**
	 * Replaces the file at bitmapPath with a quality 100 JPEG of the bitmap; if the stream cannot
	 * be opened it prints the trace and returns without writing, and errors on flush or close are
	 * ignored.
	 */
	public static void saveBitmap(Bitmap bitmap) {
        if(bitmapPath.exists()) {
                bitmapPath.delete();
        }
        try {
                bitmapPath.createNewFile();
        } catch (IOException e1) {
        }
        FileOutputStream fileOutputStream = null;
        try {
                fileOutputStream = new FileOutputStream(bitmapPath);
        }catch(Exception e) {
                e.printStackTrace();
                return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,fileOutputStream );
        try{
                fileOutputStream.flush();
                fileOutputStream.close();
        }catch (Exception e) {
                        
        }
        }
	/**
	 * Signs out of Sina Weibo through ShareSDK, clears the stored access token and UserState's
	 * data, then on the UI thread empties the "UserLoginInfo_Email", "UserLoginInfo_Mobil",
	 * "WeiBo_Info" and "User_state" files and resets the views.
	 */
	public void clearuserinfo(){
		
		//退出微博登陆
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		platform.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);
		AccessTokenKeeper.clear(PersionInfoActivity.this);
		UserState user = new UserState(PersionInfoActivity.this);
		user.Clear_User_Info();
	
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		sharedPreferences = PersionInfoActivity.this.getSharedPreferences("User_state", MODE_PRIVATE);
		int user_state= sharedPreferences.getInt("UserState.SHOUJIHAO_LOGIN ", 0);
		Toast.makeText(PersionInfoActivity.this, "退出成功", 1000).show();
		sharedPreferences = PersionInfoActivity.this.getSharedPreferences("UserLoginInfo_Email", MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.clear().commit();
		
		sharedPreferences = PersionInfoActivity.this.getSharedPreferences("UserLoginInfo_Mobil", MODE_PRIVATE);
		SharedPreferences.Editor mobileEdit = sharedPreferences.edit();
		mobileEdit.clear().commit();
		
		sharedPreferences = PersionInfoActivity.this.getSharedPreferences("WeiBo_Info", MODE_PRIVATE);
		SharedPreferences.Editor weiboEdit = sharedPreferences.edit();
		weiboEdit.clear().commit();
		// Clearing "User_state" also drops the saved avatar "path" and the login kind, so the next
		// UpdatUI falls back to the default head and shows no user.
		sharedPreferences = PersionInfoActivity.this.getSharedPreferences("User_state", MODE_PRIVATE);
		SharedPreferences.Editor stateEdit = sharedPreferences.edit();
		stateEdit.clear().commit();
		
		//头像恢复默认
		imageHead.setImageBitmap(CreatImage(PersionInfoActivity.this, R.drawable.head_2x));
		tvName.setText("");
		tvModil.setText("");
		tvEmail.setText("");
		tvPwd.setText("");
		
		 Intent i = new Intent();
         i.setAction("BroadcastReceiver");
         i.putExtra("Broadcast", 3);
	}
	});
	
	}
	/**
	 * Decodes a drawable resource by id at full size; used here to restore the default head after
	 * logout.
	 */
	public static final Bitmap CreatImage(Context context, int bitAdress) {
		return BitmapFactory.decodeResource(context.getResources(), bitAdress);
	}
	/**
	 * Returns null when the file is missing or decoding throws, leaving the choice of a fallback
	 * image to the caller.
	 */
	public static Bitmap getBitmap(String path){
		Bitmap bitmap = null;
		try {
			File f = new File(path);
			if(f.exists()){
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {
			
		}
		return bitmap;
		
	}
	//将图片裁剪成正方形
	public Bitmap setCanvasBackgroud(Bitmap bitmap){
		// Landscape: a 640 by 480 source gives side 480, startx (640 - 480) / 2 = 80 and scale 480
		// / 480 = 1, so the centred square from x 80 is copied. Portrait: 300 by 600 gives side
		// 300, starty 150 and scale 1.6, enlarging it to 480.
		if(bitmap.getWidth()>bitmap.getHeight()){
			cut_width = bitmap.getHeight();
			cut_height =bitmap.getHeight();
			float xb = (float) cavas_width / (float) cut_width;
			float yb = (float) cavas_height / (float) cut_height;
			// createBitmap applies this matrix to the cut region, which is what makes the output
			// side equal cavas_width.
			cut_matrix.setScale(xb, yb);
			startx = (bitmap.getWidth() - cut_height) / 2;
			resultBitmap = Bitmap.createBitmap(bitmap, startx, 0, cut_height,
			cut_height, cut_matrix, true);
		}else if(bitmap.getWidth()<bitmap.getHeight()){
			cut_width = bitmap.getWidth();
			cut_height =bitmap.getWidth();
			float xb = (float) cavas_width / (float) cut_width;
			float yb = (float) cavas_height / (float) cut_height;
			cut_matrix.setScale(xb, yb);
			starty = (bitmap.getHeight() - cut_width) / 2;
			resultBitmap = Bitmap.createBitmap(bitmap, 0, starty, cut_width,
			cut_width, cut_matrix, true);
		}else{
			// A source that is already square is returned as is, unscaled, so its size is not
			// forced to 480.
			resultBitmap = bitmap;
		}
		
		return resultBitmap;
	}
	//保存图像到本地
	public void newUserImage(Bitmap mBitmap,String email_name) {
        // Writes the bitmap as a quality 100 JPEG named after email_name under
        // FileUtil.LOCAL_PATH, deleting any older file of that name first.
        Bitmap.CompressFormat tempMat = Bitmap.CompressFormat.JPEG;
        final int quality = 100;
        OutputStream outputStream = null;
        java.io.File imageFile = new File(FileUtil.LOCAL_PATH + java.io.File.separator + email_name + ".jpg");
        if (imageFile.exists()) {
                imageFile.delete();
                }
        try {
                outputStream = new FileOutputStream(FileUtil.LOCAL_PATH + java.io.File.separator + email_name + ".jpg");
        } catch (FileNotFoundException e) {
                e.printStackTrace();
        }
        
        mBitmap.compress(tempMat, quality, outputStream);
        try {
                outputStream.flush();
                outputStream.close();
        } catch (IOException e) {
                e.printStackTrace();
        }
	}
	/**
	 * Null for a missing file or a decode exception, in which case UpdatUI keeps the default
	 * avatar.
	 */
	private Bitmap getDiskBitmap(String pathString) 
	{  
	Bitmap bitmap = null;  
	try 
	{  
	File file = new File(pathString);  
	if(file.exists()) 
	{  
	bitmap = BitmapFactory.decodeFile(pathString);  
	}  
	} catch (Exception e) 
	{  
	}  
	return bitmap;  
	}  
	public void saveMyBitmap(String bitName, Bitmap bmp) throws IOException{
    	 // The path is built by appending bitName and ".png" straight onto the external cache
    	 // directory path, and it is committed to preferences before the file is written.
    	 headPath = getExternalCacheDir()+bitName + ".png";
    	 sharedPreferences = this.getSharedPreferences("User_state", MODE_PRIVATE);
    	 SharedPreferences.Editor edit = sharedPreferences.edit();
    	 edit.putString("path",headPath).commit();
    	 File f = new File(headPath);
    	 f.createNewFile();
    	 FileOutputStream fOut = null;
    	 try {
    	     fOut = new FileOutputStream(f);
    	 } catch (FileNotFoundException e) {
    	     e.printStackTrace();
    	 }
    	 // PNG keeps the transparent corners left by rounding; the quality argument has no effect
    	 // for this lossless format.
    	 bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
    	 try {
    	  fOut.flush();
    	 } catch (IOException e) {
    	  e.printStackTrace();
    	 }
    	 try {
    	  fOut.close();
    	 } catch (IOException e) {
    	  e.printStackTrace();
    	 }
    	 
    	}
	/**
	 * Last avatar file path computed by saveMyBitmap.
	 */
	String headPath = "";
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.persion_info, menu);
		// Returning true makes the inflated persion_info menu shown.
		return true;
	}
	/**
	 * 获取圆角图像
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap,float roundPx){ //roundPx 圆角
        // Draws an opaque rounded rectangle of the bitmap's size on a transparent ARGB_8888
        // canvas, then draws the bitmap with SRC_IN so only pixels inside that shape keep the
        // source and the corners stay transparent; the mask colour matters only for its alpha.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint=new Paint();
        final Rect rect=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true); 
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);                     
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);  
        return output;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sends the same broadcast as the back row (3 with no login kind, 0
		// otherwise), then passes the event on so the default back handling closes the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			int sate = this.getSharedPreferences("User_state", MODE_PRIVATE).getInt("user_name", -1);
			if(sate==0||sate==-1){
			Intent i = new Intent();
			i.setAction("BroadcastReceiver");
			i.putExtra("Broadcast", 3);
			sendBroadcast(i);
			}
			else{
			Intent i = new Intent();
			i.setAction("BroadcastReceiver");
			i.putExtra("Broadcast", 0);
			sendBroadcast(i);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
