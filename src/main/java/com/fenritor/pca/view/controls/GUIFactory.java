/*
 * Static helpers for dialogs, toasts, activity switches, visibility changes and image
 * placeholders. Most helpers post their work to the main looper of the given Context, so they can
 * be called from any thread and run later, in the order posted. Progress dialogs opened here go
 * into a shared list: cancelDialog dismisses them oldest first, and the back-key confirmation
 * removes the chosen one. The image, background and help helpers act at once and must be called on
 * the UI thread; only the start of a frame animation is posted.
 */
package com.fenritor.pca.view.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenritor.pca.R;
import com.fenritor.pca.error.handler.OutOfMemoryErrorHandler;
import com.fenritor.pca.utils.PCAUtils;

import java.util.Vector;

public final class GUIFactory {

	/**
	 * Holds progress dialogs opened by showProgressDialog, oldest first. Vector methods are
	 * synchronized, and cancelDialog also locks the list for its check-then-remove.
	 */
	private static final Vector<Dialog> dialogs = new Vector<Dialog>();

	/**
	 * Sets a repeating tiled background on the view; the drawable is mutated
	 * so the tile mode does not leak into other users of the resource.
	 *
	 * @param mainElement
	 */
	public static void tiledBackgroundWorkaround(View mainElement) {
		BitmapDrawable bmp = (BitmapDrawable) mainElement.getResources().getDrawable(R.drawable.tiledgridbg);
		bmp.mutate();
		bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mainElement.setBackgroundDrawable(bmp);
	}

	/**
	 * A Handler on the context's main looper makes the toast appear on the UI thread even when
	 * this is called from a worker thread.
	 */
	public static void toast(final Context context, final String message) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The dialog is built inside the posted runnable, so it joins the list only when the main
	 * thread runs it. A cancelDialog call made later still finds it, because the looper runs posts
	 * in order.
	 */
	public static void showProgressDialog(final Context context, final String title, final String message) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dialog = new ProgressDialog(context);
				dialogs.add(dialog);
				dialog.setTitle(title);
				dialog.setMessage(message);
				addOnCancelListener(dialog);
				dialog.show();
			}
		});
	}

	public static void showProgressDialog(final Context context, final int title, final int message) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dialog = new ProgressDialog(context);
				dialogs.add(dialog);
				// A value of zero means no resource, so that part is left unset.
				if (title != 0)
					dialog.setTitle(title);
				if (message != 0)
					dialog.setMessage(context.getString(message));
				addOnCancelListener(dialog);
				dialog.show();
			}
		});
	}

	/**
	 * Makes the dialog non-cancelable and takes over the back key: releasing back asks for
	 * confirmation, and only a Yes removes the dialog from the list and dismisses it. The listener
	 * returns true for every key, so no key reaches the dialog's default handling.
	 */
	private static void addOnCancelListener(final ProgressDialog dialog) {
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Checking for ACTION_UP means one back press asks the question once, not once for
				// the press and again for the release.
				if (keyCode == KeyEvent.KEYCODE_BACK &&
						event.getAction() == KeyEvent.ACTION_UP) {
					showYesNo(dialog.getContext(), null, "Are you sure to cancel waiting?", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							dialogs.remove(dialog);
							dialog.dismiss();
						}
					}, null);
				}
				return true;
			}
		});
		// Stops the platform from closing the dialog on back, so it leaves only through the
		// confirmation above or through cancelDialog, both of which also remove it from the list.
		dialog.setCancelable(false);
	}

	public static void showAlert(final Context context, final String title, final String message) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setPositiveButton("Ok", null);
				alert.create().show();
			}
		});
	}

	/**
	 * Either listener may be null; that button then just closes the dialog.
	 */
	public static void showYesNo(final Context context, final String title, final String message, final DialogInterface.OnClickListener yes, final DialogInterface.OnClickListener no) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setPositiveButton("Yes", yes);
				alert.setNegativeButton("No", no);
				alert.create().show();
			}
		});
	}

	public static void showAlert(final Context context, final String title, final String message, final String buttonText, final DialogInterface.OnClickListener onClickListener) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setPositiveButton(buttonText, onClickListener);
				alert.create().show();
			}
		});
	}

	/**
	 * The listener receives the text as typed, possibly empty, and only when OK is pressed; the
	 * dialog has no cancel button.
	 */
	public static void showInput(final Context context, final int title, final InputListener listener) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				if (title != 0) alert.setTitle(title);
				final EditText et = new EditText(context);
				alert.setView(et);

				alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String keyword = et.getText().toString();
						listener.onInput(keyword);
					}
				});

				alert.create().show();
			}
		});
	}

	public static void showAlert(final Context context, final int title, final String message) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				if (title != 0) alert.setTitle(title);
				alert.setMessage(message);
				alert.setPositiveButton(android.R.string.ok, null);
				alert.create().show();
			}
		});
	}

	public static void showAlert(final Context context, final int title, final int message) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				if (title != 0) alert.setTitle(title);
				if (message != 0) alert.setMessage(context.getString(message));
				alert.setPositiveButton(android.R.string.ok, null);
				alert.create().show();
			}
		});
	}

	/**
	 * Starts klass and then finishes the current activity, so pressing back does not return to it.
	 */
	public static void replaceActivity(final Activity current, final Class<?> klass) {
		Handler handler = new Handler(current.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(current, klass);
				current.startActivity(intent);
				current.finish();
			}
		});
	}

	public static void pushActivity(final Context context, final Class<?> klass) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, klass);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Runs action on the context's main thread; the visibility and animation helpers here use it
	 * to touch views from any thread.
	 */
	public static void postAction(final Context context, final Runnable action) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(action);
	}

	/**
	 * Dismisses the oldest tracked progress dialog and does nothing when the list is empty. For
	 * example, after two showProgressDialog calls, two cancelDialog calls close the dialogs in the
	 * order they were opened.
	 */
	public static void cancelDialog(final Context context) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = null;
				synchronized (dialogs) {
					if (dialogs.size() > 0) {
						dialog = dialogs.firstElement();
						dialogs.remove(0);
					}
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	public static void hide(final View view) {
		GUIFactory.postAction(view.getContext(), new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		});
	}

	public static void show(final View view) {
		GUIFactory.postAction(view.getContext(), new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
			}
		});
	}

	public static void switchVisibility(final View view) {
		GUIFactory.postAction(view.getContext(), new Runnable() {
			@Override
			public void run() {
				// Visibility is read when the post runs, so two quick calls end where they
				// started; any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
				view.setVisibility((view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
			}
		});
	}

	public static void fillImageWithBitmap(ImageView iv, final Bitmap image) {
		iv.setImageDrawable(null);
		// CENTER_CROP fills the view and cuts off the overflow, while the Inside variant below
		// scales the image down so it fits whole.
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageBitmap(image);
	}

	public static void fillImageWithBitmapInside(ImageView iv, final Bitmap image) {
		iv.setImageDrawable(null);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setImageBitmap(image);
	}

	/**
	 * If the view already shows an AnimationDrawable, this returns without resetting it, so
	 * repeated calls do not restart a running loader.
	 */
	public static void showProgress(final ImageView iv) {
		try {
			if (iv.getDrawable() instanceof AnimationDrawable) {
				PCAUtils.log("PROGRESS REJECTED");
			} else {
				PCAUtils.log("PROGRESS RESET");
				iv.setImageDrawable(null);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setImageResource(R.drawable.loading);
				// Starting the animation is done in a main-thread post rather than here; only an
				// AnimationDrawable is started, and any other drawable is left as it is.
				GUIFactory.postAction(iv.getContext(), new Runnable() {
					@Override
					public void run() {
						Drawable frameAnimation = iv.getDrawable();
						if (frameAnimation instanceof AnimationDrawable) {
							((AnimationDrawable) frameAnimation).start();
						}
					}
				});
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError raised while loading the loader image goes to the handler
			// instead of propagating.
			OutOfMemoryErrorHandler.handle(e);
		}
	}

	/**
	 * Works like showProgress without the already-running check, so it always replaces the
	 * drawable.
	 */
	public static void showLocked(final ImageView iv) {
		iv.setImageDrawable(null);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageResource(R.drawable.locked);
		GUIFactory.postAction(iv.getContext(), new Runnable() {
			@Override
			public void run() {
				Drawable frameAnimation = iv.getDrawable();
				if (frameAnimation instanceof AnimationDrawable) {
					((AnimationDrawable) frameAnimation).start();
				}
			}
		});
	}

	/**
	 * If root has no view with helpId, findViewById returns null, and the resulting
	 * NullPointerException is caught and logged, so screens without a help icon still load.
	 */
	public static void help(final View root, int helpId) {
		try {
			root.findViewById(helpId).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NavigationController.openHelpContextView(root.getContext());
				}
			});
		} catch (NullPointerException e) {
			PCAUtils.log("PCE", "No help img for view");
		}
	}

	public static void help(final View root) {
		help(root, R.id.img_help);
	}

	/**
	 * Placeholder click handlers that only log a message.
	 */
	public static class Dev {

		public static void clickNotImplemented(Activity context, int id) {
			clickNotImplemented(context.findViewById(id));
		}

		public static void clickNotImplemented(View view) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View caller) {
					PCAUtils.log("DEV", "Will be implemented later ;)");
				}
			});
		}

		public static View.OnClickListener clickNotImplementedListener(final Context context) {
			return new View.OnClickListener() {

				@Override
				public void onClick(View caller) {
					PCAUtils.log("DEV", "Will be implemented later ;)");
				}
			};
		}
	}

	/**
	 * Callback through which showInput delivers the entered text.
	 */
	public interface InputListener {
		void onInput(String input);
	}

}
