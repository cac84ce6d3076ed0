/*
 * Shows the identity-card data held in Constants.idCardInfo on a card-shaped layout, then, on
 * confirmation, draws that layout to an image, saves it under DCIM/Camera and broadcasts where it
 * is. onCreate calls showIdCardInfo, which fills the views, picks the mainland or residence-permit
 * layout and sets hasIdCardInfo. The confirm handler branches on that flag and on whether the
 * photo view was hidden because the portrait could not be decoded. The portrait goes from base64
 * through decodeBase64 and then cropWhiteMargins before it is shown. getResources and
 * onConfigurationChanged hold the font scale at 1, so text in the captured card keeps the same
 * size whatever the system font setting.
 */
package cn.oblarex.portol.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.download.PreferenceStore;
import cn.oblarex.portol.interfaces.IDCardInfo;
import cn.oblarex.portol.util.CommonMethod;
import cn.oblarex.portol.util.Constants;
import cn.oblarex.portol.util.FileUtils;
import cn.oblarex.portol.widget.MessageDialog;
import cn.oblarex.portol.widget.TypefaceCache;

import com.a.a.f;

import compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;


public class IDCardConfirmActivity extends Activity {

	ImageView backImage;
	LinearLayout idCardLayout;
	/**
	 * Set only by showIdCardInfo: true when Constants.idCardInfo was present. The confirm button
	 * reads it to choose between the missing-data dialog and the capture path.
	 */
	boolean hasIdCardInfo;
	private FrameLayout backLayout;
	/**
	 * 截取四周空白并返回只含有身份证的截图
	 */
	public static Bitmap cropWhiteMargins(Bitmap orig){
		// The result has the same size as orig and is not smaller. In each row, the leading and
		// trailing near-white pixels become fully transparent. Everything from the first to the
		// last non-white pixel is copied unchanged, including any white pixels between them.
		Bitmap result = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
		if(null != orig){
			int width = orig.getWidth();
			int height = orig.getHeight();
			if(width > 0 && height > 0){
				// Color.parseColor("white") is opaque white, so isSimilarColor treats as margin
				// any pixel whose red, green and blue are each at least 241.
				int whiteColor = Color.parseColor("white");
				for (int i = 0; i < height; i++) {
					int leftIndex = 0;
					int rightIndex = 0;
					int j = 0;
					for (; j < width; j++) {
						// Trace for a row of width 5 laid out white, white, dark, white, white:
						// this scan clears columns 0 and 1 and stops at 2 with leftIndex =
						// rightIndex = 2. The right scan then clears columns 4 and 3, so only
						// column 2 is copied.
						if(isSimilarColor(whiteColor,orig.getPixel(j, i))){
							result.setPixel(j, i,Color.argb(0, 0, 0, 0));
						}else{
							leftIndex = j;
							rightIndex = j;
							break;
						}
					}
					if(j < (width - 1)){
						// The scan stops while k is still above leftIndex, so it never rechecks
						// the pixel where the left scan stopped. If every pixel to the right of
						// that one is white, rightIndex keeps that column.
						for (int k = width - 1; k > leftIndex; k--) {
							if(isSimilarColor(whiteColor,orig.getPixel(k, i))){
								result.setPixel(k, i,Color.argb(0, 0, 0, 0));
							}else{
								rightIndex = k;
								break;
							}
						}
					}else{
						// 整行为空白（或只剩最后一个像素）时不复制
						leftIndex = width;
					}
					for (int m = leftIndex; m <= rightIndex && m < width;m++ ) {
						result.setPixel(m, i,orig.getPixel(m, i));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Every view is looked up first so that either branch can fill or hide it. This must run after
	 * setContentView, because the lookups need the inflated layout.
	 */
	private void showIdCardInfo(){
		nameView = (TextView) findViewById(R.id.idCardName);
		sexView = (TextView) findViewById(R.id.idCardSex);
		nationView = (TextView) findViewById(R.id.idCardNation);
		birthYearView = (TextView) findViewById(R.id.idCardBirth_Year);
		birthMonthView = (TextView) findViewById(R.id.idCardBirth_Month);
		birthDayView = (TextView) findViewById(R.id.idCardBirth_Day);
		addressView = (TextView) findViewById(R.id.idCardAddress);
		idNumView = (TextView) findViewById(R.id.idCardIDNum);
		organizationView = (TextView) findViewById(R.id.idCardOrganization);
		validityView = (TextView) findViewById(R.id.idCardValidity);
		photoView = (ImageView) findViewById(R.id.idCardImg);
		
		nativeInfoLayout = (LinearLayout)findViewById(R.id.nativeLayout);
		backLayout = (FrameLayout)findViewById(R.id.oppositeLayout);
		chineseIdLayout = (LinearLayout)findViewById(R.id.shenfenzhengLayout);
		residencePermitLayout = (RelativeLayout)findViewById(R.id.juzhuzhengLayout);
		passNumberView = (TextView)findViewById(R.id.idCardPassNumber);
		validityGatView = (TextView)findViewById(R.id.idCardValidity_gat);
		issuesNumView = (TextView)findViewById(R.id.issuesNumTv);
		organizationGatView = (TextView)findViewById(R.id.idCardOrganization_gat);
		
		IDCardInfo idCardInfo = null;
		// Constants.idCardInfo is static state filled outside this screen. A null value takes the
		// else branch, which hides the fields and leaves hasIdCardInfo false.
		if (Constants.idCardInfo!=null) {
			idCardInfo= Constants.idCardInfo;
			hasIdCardInfo = true;
            // The type string "1" selects the residence-permit layout. Any other value, including
            // null, falls to the mainland card layout.
            if ("1".equals(idCardInfo.getIdCardTypeStr())) {
                String idCardIDNum = idCardInfo.getIdCardIDNum();
                if(null != idCardIDNum && idCardIDNum.length() >= 6){
                    String head = idCardIDNum.substring(0, 6);
                    // The first six characters of the number pick the back artwork: exactly
                    // "830000" gives one drawable and any other prefix gives the other. A number
                    // shorter than six characters leaves the back unchanged.
                    if ("830000".equals(head)) {
                        backLayout.setBackground(getResources().getDrawable(R.drawable.idcard_tw_opposite));
                    }else{
                        backLayout.setBackground(getResources().getDrawable(R.drawable.idcard_ga_opposite));
                    }
                }
                
                chineseIdLayout.setVisibility(View.GONE);
                residencePermitLayout.setVisibility(View.VISIBLE);
                nativeInfoLayout.setVisibility(View.GONE);
                
                //港澳台居住证
                organizationGatView.setText(idCardInfo.getIdCardOrganization());
                validityGatView.setText(CommonMethod.formatValidityDate(idCardInfo.getIdCardValidity()));
                issuesNumView.setText(idCardInfo.getIdCardNumberOfIssues());
                passNumberView.setText(idCardInfo.getIdCardPassNumber());
            }else{
                residencePermitLayout.setVisibility(View.GONE);
                chineseIdLayout.setVisibility(View.VISIBLE);
                nativeInfoLayout.setVisibility(View.VISIBLE);
                nationView.setText(CommonMethod.formatNation(idCardInfo.getIdCardNation()));
                organizationView.setText(idCardInfo.getIdCardOrganization());
                validityView.setText(CommonMethod.formatValidityDate(idCardInfo.getIdCardValidity()));
			}
			
			nameView.setText(idCardInfo.getIdCardName());
			sexView.setText(idCardInfo.getIdCardSex());
			// Birth must hold at least eight characters, split at 0-4, 4-6 and 6-8. For 19900105
			// that gives 1990, 01 and 05, and the month and day then pass through trimZeroOfAhead.
			// A shorter string throws StringIndexOutOfBoundsException.
			birthYearView.setText(idCardInfo.getIdCardBirth().substring(0, 4));
			birthMonthView.setText(CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(4, 6)));
			birthDayView.setText(CommonMethod.trimZeroOfAhead(idCardInfo.getIdCardBirth().substring(6, 8)));
			addressView.setText(idCardInfo.getIdCardAddress());
			idNumView.setText(idCardInfo.getIdCardIDNum());
			// If the portrait does not decode, photoView is hidden, and the confirm handler treats
			// a hidden photo as a failed card read.
			Bitmap bitmap = decodeBase64(idCardInfo.getIdCardImgBase64Str());
			if (bitmap!=null) {
				photoView.setVisibility(View.VISIBLE);
				bitmap = cropWhiteMargins(bitmap);
				photoView.setImageBitmap(bitmap);
			} else{
				photoView.setVisibility(View.GONE);
            }
		}else{
		    // With the flag cleared, the confirm button shows the missing-cache dialog instead of
		    // capturing the layout.
		    hasIdCardInfo = false;
			nameView.setVisibility(View.GONE);
			sexView.setVisibility(View.GONE);
			nationView.setVisibility(View.GONE);
			birthYearView.setVisibility(View.GONE);
			birthMonthView.setVisibility(View.GONE);
			birthDayView.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
			idNumView.setVisibility(View.GONE);
			photoView.setVisibility(View.GONE);
			organizationView.setVisibility(View.GONE);
			validityView.setVisibility(View.GONE);
			
			//港澳台居住证
			residencePermitLayout.setVisibility(View.GONE);
		}
		
	} 

	
	
	/**
	 * Only the red, green and blue channels are compared; alpha is ignored. Each channel must be
	 * within 14 of the base. For example, (242, 250, 255) against white passes (differences 13, 5,
	 * 0), while (240, 255, 255) fails on red (difference 15).
	 */
	private static boolean isSimilarColor(int baseColor, int color) {  
        int simi = 14;  
        int baseRed = Color.red(baseColor);  
        int baseGreen = Color.green(baseColor);  
        int baseBlue = Color.blue(baseColor);  
        int curRed = Color.red(color);  
        int curGreen = Color.green(color);  
        int curBlue = Color.blue(color);  
        return Math.abs(baseRed - curRed) <= simi && Math.abs(baseGreen - curGreen) <= simi && Math.abs(baseBlue - curBlue) <= simi;  
    }  
	
	
	Button confirmButton;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		TypefaceCache.clearCache();
	}

	TextView nameView; // 姓名
	TextView sexView; // 性别
	TextView nationView; // 民族
	TextView birthYearView; // 出生
	TextView birthMonthView; // 出生
	TextView birthDayView; // 出生
	TextView addressView; // 住址
	TextView idNumView; // 身份证号码
	ImageView photoView; // 照片
	TextView organizationView; // 签发机关
	TextView validityView;// 有效期
	
	//港澳台居住证
	private LinearLayout nativeInfoLayout;
	private LinearLayout chineseIdLayout; //国内身份证
	private RelativeLayout residencePermitLayout;  //港澳台居住证
	private TextView  passNumberView;
	private TextView  validityGatView;
	private TextView  issuesNumView;
	private TextView  organizationGatView;
	/**
	 * 将 view 绘制成bitmap
	 */
	public Bitmap captureView(View view) {
		// The view must already be laid out, because a width or height of 0 makes createBitmap
		// throw IllegalArgumentException. Drawing goes through view.draw, so the bitmap holds only
		// what this view renders, not the whole window.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap); // 画布
		view.draw(canvas); // 将 view 画到画布上
		return bitmap;
	}

	/**
	 * 将二代证头像的base64字符串数据转成bitmap
	 */
	public Bitmap decodeBase64(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// A malformed string makes Base64.decode throw IllegalArgumentException, and the catch
			// turns that into a null result. Bytes that are not a decodable image make
			// decodeByteArray return null too, so callers only need to check for null.
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap =
					BitmapFactory.decodeByteArray(bitmapArray, 0,
							bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 保存图片到存储卡
	 * @param fileName  文件名
	 */
	public void saveBitmap(Bitmap bitmap,String fileName) {
		// Writes to a fixed path on external storage, DCIM/Camera/<fileName>.jpg, replacing any
		// earlier file of the same name.
		File floder = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/"); // 获取文件夹路径
		File headimg = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/"+fileName+".jpg"); // 获取文件夹路径下的文件路径

		if (!floder.exists()) { // 判断该文件夹是否存在，如果不存在则创建
			floder.mkdirs(); // 创建新的文件夹
		}

		if (!headimg.exists()) { // 判断文件如果不存在则创建新的文件
			try {
				headimg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fileOutputStream = null; // 将图片保存成jpeg格式
		try {
			fileOutputStream = new FileOutputStream(headimg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened, nothing is written and the caller is not told. The
			// confirm flow still broadcasts the path afterwards.
			return;
		}
		// Quality 100 keeps this first save as close to the capture as JPEG allows; the confirm
		// flow recompresses the file afterwards.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
		try {
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		
		// fontScale is forced back to 1 on every call, so sp-sized text in the card layout does
		// not follow the system font size.
		if(res != null && res.getConfiguration().fontScale != 1){
			Configuration config = res.getConfiguration();
			config.fontScale = 1;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
		return res;
	}
	
	 @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        //字体问题  
		if (newConfig.fontScale != 1) {
			getResources();
		}
        // 这里跟getResources是同样的原理，作用是，如果改变字体缩放，还是保持fontSize = 1.  
        super.onConfigurationChanged(newConfig);  
    } 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcardconfirm);
		
		backImage = (ImageView)findViewById(R.id.ret_img);
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IDCardConfirmActivity.this.finish();
			}
		});
		
		
		idCardLayout = (LinearLayout)findViewById(R.id.idcardLayout);
		// showIdCardInfo sets hasIdCardInfo and photoView's visibility, the two values the confirm
		// listener branches on.
		showIdCardInfo();
		confirmButton = (Button) findViewById(R.id.idcardbutton);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasIdCardInfo) {
				    // A hidden photo means the portrait failed to decode in showIdCardInfo. The
				    // raw portrait data is logged before the user is asked to read the card again.
				    if(photoView.getVisibility() == View.GONE){
                        logIdCardImage();
				        MessageDialog messageDialog = MessageDialog.create(IDCardConfirmActivity.this, "提示", "二代证读取有误，请重新读取", "确定",
				                new DialogInterface.OnClickListener() {
				                    
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                        dialog.cancel();
				                    }
				                });
				        messageDialog.show();
				        messageDialog.setCanceledOnTouchOutside(true);
				        messageDialog.setCancelable(true);
				    }else{
				        Bitmap bitmap = captureView(idCardLayout);
				        
				        // The captured card is checked with CommonMethod.checkHadSpecialColor for
				        // rgb(41, 155, 232). Both branches store the outcome through
				        // PreferenceStore.setSelfFontUsed.
				        boolean checkSpecialColorPixel = CommonMethod.checkHadSpecialColor(bitmap, Color.rgb(41, 155, 232));
				        if(!checkSpecialColorPixel){
				            PreferenceStore.setSelfFontUsed(IDCardConfirmActivity.this, false);

				            MessageDialog messageDialog = MessageDialog.create(IDCardConfirmActivity.this, "提示", "二代证照片合成异常，请重新合成", "确定",
				                    new DialogInterface.OnClickListener() {
				                        
				                        @Override
				                        public void onClick(DialogInterface dialog, int which) {
				                            dialog.cancel();
				                        }
				                    });
				            messageDialog.show();
				            messageDialog.setCanceledOnTouchOutside(true);
				            messageDialog.setCancelable(true);
				            
				        }else {
				            PreferenceStore.setSelfFontUsed(IDCardConfirmActivity.this, true);
				            
    					    if (bitmap != null) {
    					        // Order matters here. The full-quality JPEG must be on disk before
    					        // Compressor reads it from the same path. The second saveBitmap
    					        // then replaces it with the result limited to 510 by 680 at
    					        // quality 80.
    					        saveBitmap(bitmap, "IdCardImg");
    					        
    					        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/IdCardImg.jpg");
    					        // 压缩已保存的图片后再覆盖保存
    					        Bitmap bitmapTmp = new Compressor.Builder(IDCardConfirmActivity.this).setQuality(80).setMaxWidth(510f).setMaxHeight(680f).build().compressToBitmap(file);
                                saveBitmap(bitmapTmp, "IdCardImg");

    					    }
    					    
    					    // 将二代证图像生成并保存结束，返回调用前端页面，返回值
    					    f converter  =  new f();
    					    // The map holds retCode "0", the file name and the file's full path.
    					    // converter.a turns the map into the string sent as the jsValue extra.
    					    Map<String, String> jsValues  =  new HashMap<String, String>();
                            jsValues.put("retCode", "0");
                            jsValues.put("retName", "IdCardImg.jpg");
                            jsValues.put("retPath", Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/IdCardImg.jpg");
                            String jsValue  =  converter.a(jsValues);
                            
                            Intent intent  =  new Intent();
                            intent.setAction("com.newland.syncbackrecive");
                            intent.putExtra("jsValue", jsValue);
                            // Passing CustomWebView.SYNC_BACK_PERMISSION limits delivery to
                            // receivers that hold that permission.
                            sendBroadcast(intent, CustomWebView.SYNC_BACK_PERMISSION);
                            
    					    // No activity result is set before finishing, so the outcome leaves
    					    // this screen only through the broadcast.
    					    finish();
				            
				        }
				    }
				} else {
					MessageDialog messageDialog = MessageDialog.create(IDCardConfirmActivity.this, "提示", "本地没有二代证信息缓存，请重新进行实名制认证操作", "确定",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					messageDialog.show();
					messageDialog.setCanceledOnTouchOutside(true);
					messageDialog.setCancelable(true);
				}
			}
		});
		
	}
	
	
	 /**
     * 记录二代证头像数据异常
     */
    private void logIdCardImage(){
        // Appends one timestamped line to nlTmpData/head.txt on external storage. The line says
        // either that the cached card is null, or that its portrait string is null or empty, or
        // else it holds the full base64 portrait.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(new Date());
        String logName = "head.txt"; 
        String filePath = Environment.getExternalStorageDirectory().getPath()+"/nlTmpData/"; 
        String fileContent; 
        if(Constants.idCardInfo == null){
            fileContent = time +"："+"身份证信息缓存对象为空";
        }else {
            if(TextUtils.isEmpty(Constants.idCardInfo.getIdCardImgBase64Str())){
                fileContent = time +"："+"身份证头像base64字符为空";
            }else{
                fileContent = time +"："+"头像数据："+Constants.idCardInfo.getIdCardImgBase64Str();
            }
        }
        FileUtils.writeFileAppend(filePath, logName, fileContent);
    }
	

}
