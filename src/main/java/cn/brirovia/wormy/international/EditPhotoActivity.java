/*
 * Runs the photo editing screen. It passes the incoming image URI to the editing view, wires up
 * the tool buttons, and keeps the button highlights matched to the view's mode. Tool buttons
 * toggle a mode, and when the view changes mode itself it calls stateChanged, which highlights the
 * matching button. The application object holds the shared edit state: a state list, an edited
 * flag that is checked before leaving, and the path handed on to the effects screen. Pausing
 * releases the view's resources and reports the pause to the analytics agent.
 */
package cn.brirovia.wormy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import net.prinevan.ad.AdLayout;

public class EditPhotoActivity extends Activity implements View.OnClickListener,EditPhotoView.StateChangeListener {
	private EditPhotoView epv;
	private CustomImageButton addCircle;
	private CustomImageButton editCircle;
	private CustomImageButton move;
	private CustomImageButton draw;
	private ImageButton clear;
	private ImageButton home;
	private ImageButton preState;
	private ImageButton nextState;
	private ImageButton create;
	private AdLayout adLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editphoto);
        // The URI arrives as a string extra named "uri", and the create button forwards the same
        // extra to the effects screen.
        String uri  = getIntent().getStringExtra("uri");
        if(uri == null){
        	Toast.makeText(this, R.string.select_pic_error, Toast.LENGTH_SHORT).show();
			this.finish();
        }
        // wa must be set here because the click and back-key handlers both read its edited flag
        // and state list.
        wa = (WormyApplication) getApplication();
        epv = (EditPhotoView) this.findViewById(R.id.editphotoview);
        epv.setPhotoUri(uri);
        epv.setStateChangeListener(this);
        addCircle = (CustomImageButton) this.findViewById(R.id.btn_addCircle);
        editCircle = (CustomImageButton) this.findViewById(R.id.btn_editCircle);
        move = (CustomImageButton) this.findViewById(R.id.btn_moveCircle);
        draw = (CustomImageButton) this.findViewById(R.id.btn_draw);
        clear = (ImageButton) this.findViewById(R.id.btn_clear);
        home = (ImageButton) this.findViewById(R.id.btn_home);
        preState = (ImageButton) this.findViewById(R.id.btn_pre);
        nextState = (ImageButton) this.findViewById(R.id.btn_next);
        create = (ImageButton) this.findViewById(R.id.btn_create);
        
        create.setOnClickListener(this);

        home.setOnClickListener(this);
        
        addCircle.setOnClickListener(this);
        
        editCircle.setOnClickListener(this);
        
        move.setOnClickListener(this);
        
        draw.setOnClickListener(this);
        
        clear.setOnClickListener(this);
        
        preState.setOnClickListener(this);
        
        nextState.setOnClickListener(this);
        
        adLayout = (AdLayout) findViewById(R.id.adlayout);
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(adLayout != null)
			adLayout.onDestroy();
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_addCircle)
			//添加圆的功能被点击
			bottomClicked(addCircle,Constant.ADD_CIRCLE);
		else if(v.getId() == R.id.btn_editCircle)
			//修改圆的功能被点击
			bottomClicked(editCircle,Constant.EDIT_CIRCLE);
		else if(v.getId() == R.id.btn_moveCircle)
			//移动圆的功能被点击
			bottomClicked(move,Constant.MOVE);
		else if(v.getId() == R.id.btn_draw)
			//绘画功能被点击
			bottomClicked(draw,Constant.DRAW);
		else if(v.getId() == R.id.btn_clear){
			//清除功能被点击
			changeButtonState();
			epv.setType(Constant.NORMAL);//直接把状态改为初始状态
			epv.clear();
		}else if(v.getId() == R.id.btn_home){
			//home button is clicked
			if(wa.isEdited()){
				AlertDialog dialog = new AlertDialog.Builder(EditPhotoActivity.this)
				.setTitle( R.string.tips)
				.setMessage( R.string.tips_leave)
				.setPositiveButton( R.string.ok , new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Discards the state list and edited flag, so the next edit starts empty.
						// CLEAR_TOP removes the activities above the home screen when it is
						// already on the stack.
						wa.getStateList().clear();
						wa.setEdited(false);
						Intent i = new Intent(EditPhotoActivity.this, WormyActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				})
				.setNegativeButton( R.string.cancel , null )
				.create();
				dialog.show();
			}else{
				// Nothing has been edited, so there is no prompt and only the state list is
				// cleared.
				wa.getStateList().clear();
				Intent i = new Intent(EditPhotoActivity.this, WormyActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}else if(v.getId() == R.id.btn_pre)
			//回到前一个状态
			epv.preState();
		else if(v.getId() == R.id.btn_next)
			//前进到后一个状态
			epv.nextState();
		else if(v.getId() == R.id.btn_create){
			WormyApplication wa = (WormyApplication)getApplication();
			// The mask path goes through the application rather than the intent, while the URI
			// goes as an extra.
			wa.setPath(epv.getPath());
			Intent i = new Intent(EditPhotoActivity.this,AddEffectsActivity.class);
			i.putExtra("uri", epv.getPhotoUri());
			startActivity(i);
		}
	}
	private WormyApplication wa;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(wa.isEdited()){
				AlertDialog dialog = new AlertDialog.Builder(EditPhotoActivity.this)
				.setTitle( R.string.tips)
				.setMessage( R.string.tips_leave)
				.setPositiveButton( R.string.ok , new android.content.DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wa.getStateList().clear();
						wa.setEdited(false);
						EditPhotoActivity.this.finish();
					}
				})
				.setNegativeButton( R.string.cancel , null )
				.create();
				dialog.show();
			}else{
				wa.getStateList().clear();
				this.finish();
			}
		}
		// Returning true consumes back, so the default finish does not run and the dialog or the
		// else branch decides instead. Other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	private void changeButtonState(){
		addCircle.restore();
		editCircle.restore();
		move.restore();
		draw.restore();
	}
	/**
	 * Clears every highlight first, then toggles. Choosing the active mode returns to NORMAL with
	 * no highlight, and choosing another mode sets it and lights its button. For example, tapping
	 * move twice goes MOVE, then NORMAL.
	 */
	private void bottomClicked(CustomImageButton button, int type) {
		changeButtonState();
		if(epv.getType() == type){
			epv.setType(Constant.NORMAL);
			button.restore();
		}else{
			epv.setType(type);
			button.setClicked();
		}
	}
	@Override
	public void stateChanged() {
		switch (epv.getType()) {
		case Constant.NORMAL:
			changeButtonState();
			break;
		case Constant.ADD_CIRCLE:
			changeButtonState();
			addCircle.setClicked();
			break;
		case Constant.EDIT_CIRCLE:
			changeButtonState();
			editCircle.setClicked();
			break;
		case Constant.MOVE:
			changeButtonState();
			move.setClicked();
			break;
		case Constant.DRAW:
			changeButtonState();
			draw.setClicked();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Frees the view's resources each time the screen leaves the foreground.
		epv.releaseRes();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
