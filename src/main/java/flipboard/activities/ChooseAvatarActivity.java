/*
 * Lets the user choose a profile avatar from the camera, the photo gallery, the profile picture of
 * another logged-in service, or a gravatar placeholder, and shows the choice in the cover_photo
 * image view. choosePicture opens the source menu. Camera and gallery results come back through
 * onActivityResult into handleResult. handleResult downloads remote gallery images first, then
 * scales, crops to a centred square, applies EXIF rotation, encodes as JPEG and uploads. The
 * single current avatar URL is held in avatarUrls, kept across configuration changes, and read by
 * the image view, the progress dialog's dismiss handler and updateAvatarImage.
 */
package flipboard.activities;


import flipboard.app.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.FLImageView;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Data;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Flap$UploadAvatarRequest;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ChooseAvatarActivity extends FlipboardActivity {

    /**
     * Request codes passed to startActivityForResult; handleResult compares against them to tell a
     * camera capture from a gallery pick.
     */
    private static final int PHOTO_ACTIVITY = 8281;
    private static final int GALLERY_ACTIVITY = 8282;

    /**
     * One-element array whose slot 0 holds the avatar URL currently chosen or uploaded; it is an
     * array so the anonymous listeners and observers can write to the same slot.
     */
    protected String[] avatarUrls;

    Log log = Log.getLogger("avatar chooser");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained by onRetainCustomNonConfigurationInstance, so after a rotation the chosen URL
        // survives; only on a fresh start is it seeded from the "flipboard" account's profile
        // image, and it stays null if that account is missing.
        avatarUrls = (String[]) getLastCustomNonConfigurationInstance();
        if (avatarUrls == null) {
            avatarUrls = new String[1];
            Account account = FlipboardManager.instance.user.getAccount("flipboard");
            if (account != null) {
                avatarUrls[0] = account.userService.getProfileImage();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        updateAvatarImage();
    }

    /**
     * Builds parallel label and icon lists for the source menu; an icon is either an Integer
     * drawable resource or a String image URL, and getView picks the view to show by that type.
     */
    public void choosePicture(View button) {
        List<Object> labels = new ArrayList<Object>();
        List<Object> icons = new ArrayList<Object>();
        labels.add(getString(R.string.take_photo));
        icons.add(R.drawable.image_camera);
        labels.add(getString(R.string.photo_gallery));
        icons.add(R.drawable.icon_gallery);
        // Menu entries before the services, here 2, so a selected position minus this offset
        // indexes the services list.
        final int serviceOffset = labels.size();

        // consider only logged in services that have a user profile picture, except Flipboard
        List<ConfigService> list = flipboardManager.getLoggedInServices();
        final List<ConfigService> services = new ArrayList<ConfigService>();
        for (ConfigService authService : list) {
            // Skips services with no profile picture and the Flipboard service itself, so the menu
            // only offers pictures that can be reused as an avatar.
            if (flipboardManager.user.getAccount(authService.id).userService.getProfileImage() != null &&
                    !"flipboard".equalsIgnoreCase(authService.getName())) {
                services.add(authService);
            }
        }

        for (ConfigService service : services) {
            Account account = flipboardManager.user.getAccount(service.id);
            Object[] arrayOfObject = new Object[2];
            arrayOfObject[0] = account.userService.getProfileImage();
            arrayOfObject[1] = service.getName();
            labels.add(Format.format("%s (%s)", service.getName(), account.getName()));
            icons.add(account.userService.getProfileImage());
        }

        // The gravatar entry is always added last, which the selection handler relies on by
        // testing for position labels2.size()-1.
        labels.add(getString(R.string.gravatar));
        icons.add(R.drawable.avatar);

        final List<Object> labels2 = labels;
        final FLAlertDialogFragment avatarPicker = new FLAlertDialogFragment();
        avatarPicker.setTitleResId(R.string.dialog_title_photo);
        avatarPicker.listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return labels2.size();
            }

            @Override
            public Object getItem(int position) {
                return labels2.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout view = (LinearLayout) View.inflate(ChooseAvatarActivity.this, R.layout.avatar_menu_item, null);
                // Resource icons go in the plain ImageView and URL icons in the FLImageView, drawn
                // round; the unused one of the two is hidden.
                if (icons.get(position) instanceof Integer) {
                    ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
                    avatar.setVisibility(View.VISIBLE);
                    avatar.setImageResource((Integer) icons.get(position));
                    view.findViewById(R.id.avatar_image).setVisibility(View.GONE);
                } else if (icons.get(position) instanceof String) {
                    FLImageView avatar = (FLImageView) view.findViewById(R.id.avatar_image);
                    avatar.setVisibility(View.VISIBLE);
                    avatar.setImage((String) icons.get(position));
                    avatar.setClipRound(true);
                    view.findViewById(R.id.avatar).setVisibility(View.GONE);
                }
                TextView label = ((TextView) view.findViewById(R.id.label));
                label.setText((CharSequence) labels2.get(position));
                return view;
            }
        };
        avatarPicker.listener = new FLDialogAdapter() {
            @Override
            public final void onItemSelected(DialogFragment fragment, int selectedPosition) {
                // Positions map as 0 camera, 1 gallery, last gravatar, and anything between is a
                // service: with two services, positions 2 and 3 select services 0 and 1 and
                // position 4 is gravatar.
                if (selectedPosition == 0) {
                    // take a photo
                    Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                    fragment.getActivity().startActivityForResult(i, PHOTO_ACTIVITY);
                } else if (selectedPosition == 1) {
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    fragment.getActivity().startActivityForResult(i, GALLERY_ACTIVITY);
                } else if (selectedPosition == labels2.size()-1) {
                    // gravatar
                    avatarUrls[0] = "";
                    ((FLImageView) findViewById(R.id.cover_photo)).setBitmap(R.drawable.gravatar);
                } else {
                    // use account image
                    Account account = flipboardManager.user.getAccount(services.get(selectedPosition-serviceOffset).id);
                    // Reusing a service picture only changes the stored URL and the preview;
                    // unlike camera or gallery images it is not uploaded here.
                    avatarUrls[0] = account.userService.getProfileImage();
                    ((FLImageView) findViewById(R.id.cover_photo)).setImage(avatarUrls[0]);
                }
            }
        };

        avatarPicker.show(getSupportFragmentManager(), "source");
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the avatar URL array to the replacement instance, which picks it up in onCreate.
        return avatarUrls;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleResult(requestCode, resultCode, data);
    }

    /**
     * Turns a camera or gallery result into a square JPEG of at most 256 pixels a side and uploads
     * it. A remote gallery image makes this method return early and call itself again once the
     * download is a local file, with the same request and result codes.
     */
    private void handleResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed pickers do nothing.
        if (resultCode == RESULT_OK) {
            Bitmap extractedBitmap = null;
            int rotation = 0;
            if (requestCode == PHOTO_ACTIVITY) {
                // The camera returns its picture as a Bitmap in the "data" extra, and no EXIF data
                // is read for it, so rotation stays 0.
                extractedBitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == GALLERY_ACTIVITY) {
                if (data == null) {
                    // if the data parameter is null we didn't actually get an image
                    return;
                }
                final String imagePath = AndroidUtil.getImagePathFromUri(data.getData(), this);
                if (imagePath == null) {
                    FLToast.showError(this, getString(R.string.missing_image));
                    return;
                }

                try {
                    // figure out the proper scaling
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // First pass decodes only the bounds so the sample size can be chosen without
                    // loading the full image.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, bounds);

                    int N = 0;
                    // Sample factor is how many times 256 fits into the smaller side: a 1000x800
                    // image gives min(3, 3) = 3; images under 512 on either side give 0 or 1 and
                    // are decoded unsampled.
                    N = Math.min(bounds.outWidth / 256, bounds.outHeight / 256);

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    if (N > 1) {
                        opts.inSampleSize = N;
                    }
                    extractedBitmap = BitmapFactory.decodeFile(imagePath, opts);
                    // A null decode of an http or https path means the file is not local, so it is
                    // fetched and this method runs again on the downloaded copy.
                    if (extractedBitmap == null && (imagePath.startsWith("http:") || imagePath.startsWith("https:"))) {
                        // the image is remote: download it first, then handle the result again with the local file
                        Download download = DownloadManager.instance.download(imagePath, false, false);
                        showProgressDialog();
                        download.addObserver(new Download$Observer(100) {
                            @Override
                            public void notify(final Download download, Download$Status oldStatus, Download$Data downloadData) {
                                // The status of each notification decides the next step: Ready
                                // swaps the intent's data for the local file and reruns
                                // handleResult on the main thread, releasing the download
                                // afterwards.
                                switch (oldStatus) {
                                case Ready:
                                    download.removeObserver(this);
                                    data.setData(Uri.fromFile(downloadData.getFile()));
                                    FlipboardManager.instance.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleResult(requestCode, resultCode, data);
                                            download.release();
                                        }
                                    });
                                    break;
                                // Still in progress, so keep observing.
                                case Pending:
                                case Scheduled:
                                case Loading:
                                    break;
                                // Any other status ends the attempt: the observer is removed, the
                                // download released, and the progress dialog and error are handled
                                // on the main thread.
                                default:
                                    download.removeObserver(this);
                                    download.release();
                                    flipboardManager.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            getToast().show(R.drawable.icon_warning, getString(R.string.missing_image));
                                        }
                                    });
                                    break;
                                }
                            }
                        });
                        return;
                    }
                    // scale image if necessary
                    if (extractedBitmap == null) {
                        hideProgressDialog();
                        FLToast.showError(this, getString(R.string.missing_image));
                        return;
                    } else if (extractedBitmap.getWidth() > 256 || extractedBitmap.getHeight() > 256) {
                        int width;
                        int height;
                        // Scales so the longer side becomes 256 and the aspect ratio is kept: a
                        // 600x400 bitmap becomes 256 x (int)(256 * 400/600) = 256x170.
                        if (extractedBitmap.getWidth() > extractedBitmap.getHeight()) {
                            width = 256;
                            height = (int) (256 * ((double) extractedBitmap.getHeight() / (double) extractedBitmap.getWidth()));
                        } else {
                            height = 256;
                            width = (int) (256 * ((double) extractedBitmap.getWidth() / (double) extractedBitmap.getHeight()));
                        }
                        extractedBitmap = Bitmap.createScaledBitmap(extractedBitmap, width, height, true);
                    }

                    // handle image orientation
                    ExifInterface exif = new ExifInterface(imagePath);
                    // Only the three pure rotation EXIF values are handled; other orientations
                    // leave rotation at 0.
                    int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotation = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotation = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotation = 270;
                    }
                } catch (IOException ex) {
                    // An EXIF read failure is only logged; the bitmap already decoded is still
                    // used, without rotation.
                    Log.mainLog.warn(ex);
                }

            }

            // Reached with no bitmap when, for example, the camera returned no image or an
            // IOException hit before decoding finished.
            if (extractedBitmap == null) {
                log.error("No valid bitmap, can't update avatar");
                return;
            }

            // Crop the largest possible square from our image
            int size = Math.min(extractedBitmap.getWidth(), extractedBitmap.getHeight());
            // Keeps the centre of the longer side: a 256x170 bitmap gives size 170 and an x offset
            // of (256 - 170) / 2 = 43.
            if (extractedBitmap.getWidth() > size) {
                extractedBitmap = Bitmap.createBitmap(extractedBitmap, (extractedBitmap.getWidth() - size)/2, 0, size, size);
            } else if (extractedBitmap.getHeight() > size) {
                extractedBitmap = Bitmap.createBitmap(extractedBitmap, 0, (extractedBitmap.getHeight() - size)/2, size, size);
            }

            // Rotate if appropriate
            final Bitmap bitmap;
            // Rotation is around the centre of the square, so the result fits the same size x size
            // canvas with nothing cut off.
            if (rotation != 0) {
                Bitmap rotated = Bitmap.createBitmap(size, size, extractedBitmap.getConfig());
                Canvas canvas = new Canvas(rotated);
                Matrix rotateMat = new Matrix();
                rotateMat.setRotate(rotation, ((float) size)/2f, ((float) size)/2f);
                Paint paint = new Paint();
                canvas.drawBitmap(extractedBitmap, rotateMat, paint);
                extractedBitmap.recycle();
                bitmap = rotated;
            } else {
                bitmap = extractedBitmap;
            }

            // Encoded at quality 100; the source bitmap is recycled once the bytes are taken, so
            // it must not be used after this.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            final byte[] bitmapBytes = baos.toByteArray();
            bitmap.recycle();

            // Upload callbacks may arrive off the main thread, so all UI work goes through
            // runOnMainThread; success stores the server's "result" string as the new avatar URL
            // before refreshing the view.
            Flap$TypedResultObserver<FLObject> observer = new Flap$TypedResultObserver<FLObject>() {
                @Override
                public void notifySuccess(FLObject result) {
                    avatarUrls[0] = result.getString("result");
                    flipboardManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAvatarImage();
                            hideProgressDialog();
                        }
                    });
                }

                @Override
                public void notifyFailure(String message) {
                    flipboardManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            FLToast.showError(ChooseAvatarActivity.this, getString(R.string.image_upload_failed_message));
                        }
                    });
                }
            };

            // The progress dialog is posted to the main thread, while upload then starts straight
            // away from the calling thread.
            this.flipboardManager.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });

            Flap$UploadAvatarRequest uploadRequest = new Flap$UploadAvatarRequest(flipboardManager, flipboardManager.user);
            uploadRequest.upload(bitmapBytes, "image/jpeg", observer);
        }
    }

    /**
     * Shows one progress dialog, tagged "progress" so hideProgressDialog can find it again.
     */
    protected final void showProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // Only while the activity is resumed and no dialog with the tag exists, so repeated calls
        // do not stack dialogs.
        if (resumed && fm.findFragmentByTag("progress") == null) {
            FLProgressDialogFragment progress = new FLProgressDialogFragment();
            progress.setTitle(R.string.progress_dialog_message);
            progress.listener = new FLDialogAdapter() {
                @Override
                public final void onCancel(DialogFragment fragment) {
                    // nothing to do on cancel
                }

                // On dismissal the preview is reset to whatever URL is stored, which after a
                // successful upload is the new one.
                @Override
                public final void onDismiss(DialogFragment fragment) {
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        // use the old image
                        ((FLImageView) activity.findViewById(R.id.cover_photo)).setImage(avatarUrls[0]);
                    }
                }
            };
            progress.show(fm, "progress");
        }
    }

    /**
     * Dismisses only when the dialog's host activity is resumed; otherwise the dialog is left as
     * it is.
     */
    protected final void hideProgressDialog() {
        DialogFragment progress = (DialogFragment) getSupportFragmentManager().findFragmentByTag("progress");
        if (progress != null && progress.getActivity() != null && ((FlipboardActivity) progress.getActivity()).resumed) {
            // close the dialog
            progress.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when tracked tasks are enabled; returning true still lets the
        // options menu be created.
        if (FlipboardManager.instance.useTrackedTasks) {
            getMenuInflater().inflate(R.menu.choose_avatar, menu);
        }
        return true;
    }

    /**
     * Does nothing when the subclass layout has no cover_photo view.
     */
    final void updateAvatarImage() {
        FLImageView avatarImage = (FLImageView) findViewById(R.id.cover_photo);
        if (avatarImage != null) {
            // The gravatar drawable is set first and stays on screen until the stored URL loads,
            // and also when no URL is set.
            avatarImage.setBitmap(R.drawable.gravatar);
            avatarImage.setImage("");
            avatarImage.setImage(avatarUrls[0]);
        }
    }
}
