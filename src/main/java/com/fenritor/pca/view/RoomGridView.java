/*
 * Shows the room list as a grid whose SceneRoomsAdapter both supplies the cells and handles cell
 * taps. Mediator messages about the room list, pictures or the user's own room info make the
 * adapter refresh. An enter-room status either opens a ChatView for the room or shows a toast for
 * the failure code.
 */
package com.fenritor.pca.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.fenritor.pca.R;
import com.fenritor.pca.mediator.MainScreenMediator;
import com.fenritor.pca.view.controls.GUIFactory;
import com.fenritor.pca.view.controls.PCHandler;
import com.fenritor.pca.view.controls.StackItem;
import com.fenritor.pca.view.controls.TabNavigator;
import com.fenritor.pca.view.dialogs.PCDialogs;
import com.fenritor.pca.view.scenefinder.SceneRoomsAdapter;

public class RoomGridView extends FrameLayout implements PCHandler, StackItem
{

	protected Context context;
	private GridView gridView;
	protected SceneRoomsAdapter adapter;
	protected View roomView;
	boolean showGoProfile = false;

	public RoomGridView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}
	
	protected void init()
	{
		// The layout must be inflated and added before findViewById can find the grid inside it.
		this.addView(View.inflate(getContext(), R.layout.roomgrid, null));
		gridView = (GridView) findViewById(R.id.gridview);
		
		adapter = new SceneRoomsAdapter(context);

		gridView.setOnItemClickListener(adapter);
		gridView.setAdapter(adapter);

		// Fills the grid once at creation, before any load message arrives.
		adapter.update();
		GUIFactory.help(this);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == MainScreenMediator.ROOMLIST_LOADED)
		{
			adapter.update();
		}
		else if(msg.what == MainScreenMediator.PICTURE_LOADED)
		{
			adapter.update();
		}
		else if(msg.what == MainScreenMediator.MY_ROOM_INFO)
		{
			adapter.update();
		}
		else if(msg.what == MainScreenMediator.ENTER_ROOM_STATUS)
		{
			// Status 0 means success, and msg.obj must then hold the room id as a Long or the cast
			// throws.
			if(msg.arg1 == 0)
			{
				ChatView room = new ChatView(getContext(), false, (Long)msg.obj);
				TabNavigator.openView(room);
			}
			else
			{
				// Codes 1 to 3 map to specific messages, and any other nonzero code keeps the
				// generic text, so arg1 = 7 shows unknown_error.
				int errorCode = R.string.unknown_error;
				
				switch(msg.arg1)
				{
					case 1:
						errorCode = R.string.empty_roomid;
						break;
					
					case 2:
						errorCode = R.string.unknown_roomid;
						break;
						
					case 3:
						errorCode = R.string.can_not_enter_room;
						break;
				}
				
				PCDialogs.toastFromNonInterfaceThread(getContext(), errorCode);
			}
		}
	}

	@Override
	public void notifyRestored()
	{
		
	}

	@Override
	public void notifyHide()
	{
		
	}

	@Override
	public String getTitle()
	{
		return getContext().getResources().getString(R.string.rooms);
	}

	@Override
	public int getTopRipVisibility()
	{
		return View.VISIBLE;
	}

}
