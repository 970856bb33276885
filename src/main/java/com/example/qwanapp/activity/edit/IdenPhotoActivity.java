/*
 * Lets the user view and edit three groups of identity photos and upload the new ones. Each group
 * has its own grid, and that grid's adapter holds the picture strings. The starting lists come
 * from the launching Intent, and each grid has three minus that many free slots. Camera and picker
 * results return through onActivityResult, which routes them to one grid by the static item value.
 * Submitting compresses each local picture and hands three file lists to UploadPhotoModel. Its
 * response either returns the lists to the caller or, after a delete, rebuilds all three grids
 * from the model's lists.
 */
package com.example.qwanapp.activity.edit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.ChoosePicAdapter;
import com.example.qwanapp.model.UploadPhotoModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.external.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IdenPhotoActivity extends BaseActivity implements
        View.OnClickListener, BusinessResponse {


    private TextView top_view_title;
    private ImageView top_view_back;
    private TextView top_view_true;

    private MyGridView guide_img;
    private MyGridView drive_img;
    private MyGridView other_img;

    private ChoosePicAdapter gridAdapter1;
    private ChoosePicAdapter gridAdapter2;
    private ChoosePicAdapter gridAdapter3;

    /**
     * Created in init and given to all three adapters, so upload and delete results from any grid
     * reach OnMessageResponse.
     */
    private UploadPhotoModel model;
    /**
     * Request code for a picker result; the whole returned selection replaces the grid's earlier
     * picks.
     */
    public static final int REQUEST_CODE_CHOOSE = 1;
    /**
     * Rebuilt from the grids on each submit; cleared first so a second submit does not send the
     * same files twice.
     */
    private ArrayList<File> files1 = new ArrayList<File>();
    private ArrayList<File> files2 = new ArrayList<File>();
    private ArrayList<File> files3 = new ArrayList<File>();

    /**
     * Picture strings already held per group. They are replaced by the Intent extras in init and
     * by the model's lists after a delete, and returned to the caller when leaving.
     */
    private ArrayList<String> guideCardList = new ArrayList<String>();
    private ArrayList<String> drivingCardList = new ArrayList<String>();
    private ArrayList<String> otherCardList = new ArrayList<String>();

    /**
     * Free slots per grid, set by getPhotoChooseNumber; e.g. two pictures held leaves 3 - 2 = 1.
     */
    private int guideChooseNumber = 0;
    private int drivingChooseNumber = 0;
    private int otherChooseNumber = 0;

    /**
     * Request code for a camera shot; the adapter's cameraPath then names the new file.
     */
    private static final int TAKE_PICTURE = 520;
    /**
     * Selects which grid (1, 2 or 3) the next activity result is added to; static, so one value is
     * shared by every instance of this screen.
     */
    public static int item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_iden);
        init();
    }

    private void init() {
        model = new UploadPhotoModel(this);
        model.addResponseListener(this);


        Intent intent = getIntent();
        // getPhotoChooseNumber calls size on these three lists, so the launcher has to supply all
        // three extras.
        guideCardList = intent.getStringArrayListExtra("guideCardList");
        drivingCardList = intent.getStringArrayListExtra("drivingCardList");
        otherCardList = intent.getStringArrayListExtra("otherCardList");

        // Must run after the lists are read, since the slot counts come from their sizes.
        getPhotoChooseNumber();

        top_view_title = (TextView) findViewById(R.id.top_view_title);
        top_view_title.setText("证件照");
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_back.setOnClickListener(this);
        top_view_true = (TextView) findViewById(R.id.top_view_true);
        top_view_true.setVisibility(View.VISIBLE);
        top_view_true.setOnClickListener(this);
        top_view_true.setText("提交");

        guide_img = (MyGridView) findViewById(R.id.guide_img);
        // The adapter is given a copy, so later changes to the adapter's list leave guideCardList
        // as it was.
        gridAdapter1 = new ChoosePicAdapter(this, 1, guideChooseNumber, new ArrayList<String>(guideCardList), model);
        guide_img.setAdapter(gridAdapter1);

        drive_img = (MyGridView) findViewById(R.id.drive_img);
        gridAdapter2 = new ChoosePicAdapter(this, 2, drivingChooseNumber, new ArrayList<String>(drivingCardList), model);
        drive_img.setAdapter(gridAdapter2);

        other_img = (MyGridView) findViewById(R.id.other_img);
        gridAdapter3 = new ChoosePicAdapter(this, 3, otherChooseNumber, new ArrayList<String>(otherCardList), model);
        other_img.setAdapter(gridAdapter3);

    }

    private void getPhotoChooseNumber() {
        // An empty list gives all three slots; a list of three gives none.
        guideChooseNumber = 3 - guideCardList.size();
        drivingChooseNumber = 3 - drivingCardList.size();
        otherChooseNumber = 3 - otherCardList.size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and the grid stays as it was.
        if (resultCode == RESULT_OK) {
            if (item == 1) {
                if (requestCode == TAKE_PICTURE && gridAdapter1.cameraPath != null) {
                    String ad = "file://" + gridAdapter1.cameraPath;
                    gridAdapter1.selectedPicture.add(ad);
                    gridAdapter1.mSelected.add(Uri.parse(ad));
                    gridAdapter1.notifyDataSetChanged();
                }
                if (requestCode == REQUEST_CODE_CHOOSE) {
                    // The picker returns the full selection, so the grid is rebuilt with server
                    // pictures first, then each picked Uri; e.g. two server pictures and one pick
                    // give three entries.
                    gridAdapter1.mSelected = PicturePickerUtils.obtainResult(data);
                    gridAdapter1.selectedPicture.clear();
                    for (String guide:guideCardList) {
                        gridAdapter1.selectedPicture.add(guide);
                    }
                    for (Uri u : gridAdapter1.mSelected) {
                        gridAdapter1.selectedPicture.add(u.toString());
                    }
                    gridAdapter1.notifyDataSetChanged();
                }
            }
            if (item == 2) {
                // Same handling as the first grid, applied to the second.
                if (requestCode == TAKE_PICTURE && gridAdapter2.cameraPath != null) {
                    String ad = "file://" + gridAdapter2.cameraPath;
                    gridAdapter2.selectedPicture.add(ad);
                    gridAdapter2.mSelected.add(Uri.parse(ad));
                    gridAdapter2.notifyDataSetChanged();
                }
                if (requestCode == REQUEST_CODE_CHOOSE) {
                    gridAdapter2.mSelected = PicturePickerUtils.obtainResult(data);
                    gridAdapter2.selectedPicture.clear();
                    for (String driving:drivingCardList) {
                        gridAdapter2.selectedPicture.add(driving);
                    }
                    for (Uri u : gridAdapter2.mSelected) {
                        gridAdapter2.selectedPicture.add(u.toString());
                    }
                    gridAdapter2.notifyDataSetChanged();
                }
            }
            if (item == 3) {
                // Same handling as the first grid, applied to the third.
                if (requestCode == TAKE_PICTURE && gridAdapter3.cameraPath != null) {
                    String ad = "file://" + gridAdapter3.cameraPath;
                    gridAdapter3.selectedPicture.add(ad);
                    gridAdapter3.mSelected.add(Uri.parse(ad));
                    gridAdapter3.notifyDataSetChanged();
                }
                if (requestCode == REQUEST_CODE_CHOOSE) {
                    gridAdapter3.mSelected = PicturePickerUtils.obtainResult(data);
                    gridAdapter3.selectedPicture.clear();
                    for (String other:otherCardList) {
                        gridAdapter3.selectedPicture.add(other);
                    }
                    for (Uri u : gridAdapter3.mSelected) {
                        gridAdapter3.selectedPicture.add(u.toString());
                    }
                    gridAdapter3.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo,
                                  AjaxStatus status) throws JSONException {
        // Only a result code of "1" changes anything; any other response leaves the screen as it
        // is.
        if (model.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.UPLOADIDEN)) {
                // Counts groups holding at least one picture; e.g. pictures in only the first and
                // third groups give 2.
                int typeCount = 0;
                if (model.guideCardList.size() > 0) {
                    typeCount++;
                }
                if (model.drivingCardList.size() > 0) {
                    typeCount++;
                }
                if (model.otherCardList.size() > 0) {
                    typeCount++;
                }
                Intent intent = new Intent();
                intent.putExtra("typeCount",typeCount);
                intent.putExtra("guideCardList",model.guideCardList);
                intent.putExtra("drivingCardList",model.drivingCardList);
                intent.putExtra("otherCardList",model.otherCardList);
                // Returns the model's lists, not this screen's fields, with result code 2, then
                // closes.
                setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.change_in,R.anim.change_out);
            }
            if (url.endsWith(ProtocolConst.DELETEIDEN)) {
                // After a delete, the model's lists become this screen's lists. Each grid then
                // gets its free slots recomputed and is rebuilt with server pictures first and its
                // pending local picks after.
                guideCardList = model.guideCardList;
                drivingCardList = model.drivingCardList;
                otherCardList = model.otherCardList;

                gridAdapter1.chooseNumber = 3 - model.guideCardList.size();
                gridAdapter1.selectedPicture.clear();
                for (String guide:guideCardList) {
                    gridAdapter1.selectedPicture.add(guide);
                }
                // Pending picks are re-added, so a delete does not drop pictures that were not yet
                // uploaded.
                for (Uri u : gridAdapter1.mSelected) {
                    gridAdapter1.selectedPicture.add(u.toString());
                }
                gridAdapter1.notifyDataSetChanged();

                gridAdapter2.chooseNumber = 3 - model.drivingCardList.size();
                gridAdapter2.selectedPicture.clear();
                for (String driving:drivingCardList) {
                    gridAdapter2.selectedPicture.add(driving);
                }
                for (Uri u : gridAdapter2.mSelected) {
                    gridAdapter2.selectedPicture.add(u.toString());
                }
                gridAdapter2.notifyDataSetChanged();

                gridAdapter3.chooseNumber = 3 - model.otherCardList.size();
                gridAdapter3.selectedPicture.clear();
                for (String other:otherCardList) {
                    gridAdapter3.selectedPicture.add(other);
                }
                for (Uri u : gridAdapter3.mSelected) {
                    gridAdapter3.selectedPicture.add(u.toString());
                }
                gridAdapter3.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // Returns the current lists with result code 2, as the back key does; local picks
                // that were not submitted are not included.
                int typeCount = 0;
                if (guideCardList.size() > 0) {
                    typeCount++;
                }
                if (drivingCardList.size() > 0) {
                    typeCount++;
                }
                if (otherCardList.size() > 0) {
                    typeCount++;
                }
                Intent intent = new Intent();
                intent.putExtra("typeCount",typeCount);
                intent.putExtra("guideCardList",guideCardList);
                intent.putExtra("drivingCardList",drivingCardList);
                intent.putExtra("otherCardList",otherCardList);
                setResult(2, intent);
                finish();
                overridePendingTransition(R.anim.change_in,R.anim.change_out);
                break;
            case R.id.top_view_true:
                files1.clear();
                for (int i = 0; i < gridAdapter1.selectedPicture.size(); i++) {
                    if (!gridAdapter1.selectedPicture.get(i).contains("http://")) {
                        if (gridAdapter1.selectedPicture.get(i).contains("file://")) {
                            String mPath = gridAdapter1.selectedPicture.get(i);
                            mPath = mPath.substring(7, mPath.length());
                            File ifile = new File(BitmapUtil.compressImage(mPath));
                            files1.add(ifile);
                        } else {
                            String rPath = getRealPathFromUri(this, Uri.parse(gridAdapter1.selectedPicture.get(i)));
                            if (rPath != null) {
                                File ifile = new File(BitmapUtil.compressImage(rPath));
                                files1.add(ifile);
                            }
                        }
                    }
                }
                // Same conversion for the second grid.
                files2.clear();
                for (int i = 0; i < gridAdapter2.selectedPicture.size(); i++) {
                    if (!gridAdapter2.selectedPicture.get(i).contains("http://")) {
                        if (gridAdapter2.selectedPicture.get(i).contains("file://")) {
                            String mPath = gridAdapter2.selectedPicture.get(i);
                            mPath = mPath.substring(7, mPath.length());
                            File ifile = new File(BitmapUtil.compressImage(mPath));
                            files2.add(ifile);
                        } else {
                            String rPath = getRealPathFromUri(this, Uri.parse(gridAdapter2.selectedPicture.get(i)));
                            if (rPath != null) {
                                File ifile = new File(BitmapUtil.compressImage(rPath));
                                files2.add(ifile);
                            }
                        }
                    }
                }
                // Same conversion for the third grid.
                files3.clear();
                for (int i = 0; i < gridAdapter3.selectedPicture.size(); i++) {
                    if (!gridAdapter3.selectedPicture.get(i).contains("http://")) {
                        if (gridAdapter3.selectedPicture.get(i).contains("file://")) {
                            String mPath = gridAdapter3.selectedPicture.get(i);
                            mPath = mPath.substring(7, mPath.length());
                            File ifile = new File(BitmapUtil.compressImage(mPath));
                            files3.add(ifile);
                        } else {
                            String rPath = getRealPathFromUri(this, Uri.parse(gridAdapter3.selectedPicture.get(i)));
                            if (rPath != null) {
                                File ifile = new File(BitmapUtil.compressImage(rPath));
                                files3.add(ifile);
                            }
                        }
                    }
                }
                // Sends all three lists in one call; the reply arrives in OnMessageResponse.
                model.idenUpload(files1, files2, files3);
                break;
            default:
                break;
        }
    }

    /**
     * Returns a file path for a picked content Uri: the media row's path, or else a copy of the
     * picture in the cache; null when neither can be had.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        return VerifyUtil.getRealFilePath(context, contentUri);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts like the title-bar back button and consumes the event, so the default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int typeCount = 0;
            if (guideCardList.size() > 0) {
                typeCount++;
            }
            if (drivingCardList.size() > 0) {
                typeCount++;
            }
            if (otherCardList.size() > 0) {
                typeCount++;
            }
            Intent intent = new Intent();
            intent.putExtra("typeCount",typeCount);
            intent.putExtra("guideCardList",guideCardList);
            intent.putExtra("drivingCardList",drivingCardList);
            intent.putExtra("otherCardList",otherCardList);
            setResult(2, intent);
            finish();
            overridePendingTransition(R.anim.change_in,R.anim.change_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
