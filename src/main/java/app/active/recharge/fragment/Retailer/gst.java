/*
 * Lets a user attach photos to eight image views and read the text of eight detail rows in a
 * pop-up. Tapping a photo view opens a chooser dialog whose camera and gallery buttons record that
 * view in targetImage and then start an external activity with request code 0 or 1.
 * onActivityResult loads the returned picture from a file path, downsamples it by a power of two,
 * rotates it by its EXIF orientation, Base64-encodes a JPEG copy into encodedImage and shows it in
 * the recorded view. The pending camera file URL and the target view's id are saved in
 * onSaveInstanceState and read back in onCreateView, so a result that arrives after the fragment
 * is recreated still finds its file and its view.
 */
package app.active.recharge.fragment.Retailer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.active.recharge.Classes.ReplaceFont;
import app.active.recharge.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class gst extends Fragment {

    /**
     * Content URI of the file the camera app is asked to write into; it is built in captureImage
     * before the camera is launched.
     */
    public Uri fileUri;
    /**
     * Last picture decoded in onActivityResult, after downsampling and rotation.
     */
    public Bitmap bitmap;
    /**
     * Name part of the last gallery path, everything after its final slash.
     */
    public String filename;

    /**
     * File path of the last picture read, taken either from the camera file or from the gallery
     * provider's data column.
     */
    public String picturePath;
    Uri galleryUri;
    /**
     * Extension of the last picture: always "jpg" for the camera branch, and the lower-cased
     * suffix from getFileType for the gallery branch.
     */
    public String ext = "";

    /**
     * View that receives the next picture; captureImage and selectImage set it before launching,
     * and onCreateView restores it from its saved id.
     */
    ImageView targetImage;
    private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";

    /**
     * Both are set only after a picture loads: encodedImage to the Base64 JPEG text and hasImage
     * to "1".
     */
    String encodedImage, hasImage = "";
    /**
     * Absolute path of the camera file with a "file:" scheme in front, so Uri.parse and getPath
     * can turn it back into a plain path.
     */
    String cameraFileUrl;
    View rootView;
    RelativeLayout detailRow1, detailRow2, detailRow3, detailRow4, detailRow5, detailRow6, detailRow7, detailRow8;
    TextView detailText1, detailText2, detailText3, detailText4, detailText5, detailText6, detailText7, detailText8;
    ImageView photoView1, photoView2, photoView3, photoView4, photoView5, photoView6, photoView7, photoView8;
    /**
     * Chooser offering camera, gallery and close; one instance is shared by all eight photo views.
     */
    private AlertDialog2 dialog2;
    /**
     * Text pop-up shared by all eight detail rows; its text is replaced before each show.
     */
    private AlertDialog dialog;
    /**
     * Remembers the view to fill, creates an empty JPEG file, and asks a camera app to write its
     * photo there. If createImageFile throws, no activity starts, but targetImage has already
     * changed.
     */
    private void captureImage(ImageView targetImage) throws IOException {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        this.targetImage = targetImage;

        // FileProvider hands the camera app a content URI instead of a raw path; getUriForFile
        // fails unless the authority matches a provider configured for the app and the file lies
        // in one of its configured paths.
        fileUri = FileProvider.getUriForFile(this.getContext(),
                "cyber.multi.recharge.provider",
                createImageFile());


        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // Request code 0 selects the camera branch in onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Creates an empty .jpg file in the public DCIM/Camera directory and records its path in
     * cameraFileUrl for onActivityResult.
     */
    private File createImageFile() throws IOException {
        // We create a new timestamp and give its value to the name of the file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String imageFileName = "JPEG_" + timeStamp + "_";

        File pictureStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM), "Camera");

        // The temp file is created in DCIM/Camera.
        File photoFile = File.createTempFile(imageFileName, ".jpg", pictureStorageDir);


        // Save the place of the created file.
        cameraFileUrl = "file:" + photoFile.getAbsolutePath();

        return photoFile;
    }

    /**
     * Returns the text after the first dot that follows the last slash, lower-cased:
     * "/x/photo.JPG" gives "jpg". If that file name has no dot, indexOf gives -1, the substring
     * starts at 0, and the whole path comes back lower-cased.
     */
    public static String getFileType(String path) {
        return path.substring(path.indexOf('.', path.lastIndexOf('/')) + 1).toLowerCase();
    }


    /**
     * Reads the EXIF orientation tag and returns the clockwise degrees needed to show the image
     * upright: 0, 90, 180 or 270.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are mapped; normal, missing, and mirrored orientations
            // all leave rotate at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            // A file whose EXIF data cannot be read is treated as upright, so 0 is returned.
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Remembers the view to fill and opens an image picker; request code 1 selects the gallery
     * branch in onActivityResult.
     */
    private void selectImage(ImageView targetImage) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        this.targetImage = targetImage;
        startActivityForResult(intent, 1);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies the eight rows, texts and photo views looked up below under ids
        // tv1..tv8, layout1..layout8 and img1..img8.
        rootView = inflater.inflate(R.layout.fragment_gst, container, false);
        // The dialogs are built here once per view creation; later clicks only show and dismiss
        // them.
        dialog = new AlertDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog2 = new AlertDialog2(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        detailText1 = rootView.findViewById(R.id.tv1);
        detailRow1 = rootView.findViewById(R.id.layout1);
        photoView1 = rootView.findViewById(R.id.img1);

        detailText2 = rootView.findViewById(R.id.tv2);
        detailRow2 = rootView.findViewById(R.id.layout2);
        photoView2 = rootView.findViewById(R.id.img2);

        detailText3 = rootView.findViewById(R.id.tv3);
        detailRow3 = rootView.findViewById(R.id.layout3);
        photoView3 = rootView.findViewById(R.id.img3);

        detailText4 = rootView.findViewById(R.id.tv4);
        detailRow4 = rootView.findViewById(R.id.layout4);
        photoView4 = rootView.findViewById(R.id.img4);

        detailText5 = rootView.findViewById(R.id.tv5);
        detailRow5 = rootView.findViewById(R.id.layout5);
        photoView5 = rootView.findViewById(R.id.img5);

        detailText6 = rootView.findViewById(R.id.tv6);
        detailRow6 = rootView.findViewById(R.id.layout6);
        photoView6 = rootView.findViewById(R.id.img6);

        detailText7 = rootView.findViewById(R.id.tv7);
        detailRow7 = rootView.findViewById(R.id.layout7);
        photoView7 = rootView.findViewById(R.id.img7);

        detailText8 = rootView.findViewById(R.id.tv8);
        detailRow8 = rootView.findViewById(R.id.layout8);
        photoView8 = rootView.findViewById(R.id.img8);

        // A fragment made again while the camera or gallery app was open (rotation, or the process
        // was killed) takes back the pending photo file and the photo view that asked for it.
        if (savedInstanceState != null) {
            cameraFileUrl = savedInstanceState.getString("cameraFileUrl");
            targetImage = rootView.findViewById(savedInstanceState.getInt("targetImage"));
        }

        // Each photo view shows the chooser and then rebinds its three buttons, so the buttons
        // always act for the photo view that was tapped last.
        photoView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.show();
                dialog2.camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the photo file cannot be created, the error is printed, no camera
                        // opens and the chooser still closes.
                        try {
                            captureImage(photoView1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Dismissed after the launch, so the chooser is not left open when the
                        // user comes back from the camera.
                        dialog2.dismiss();
                    }
                });
                dialog2.gallery.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        selectImage(photoView1);
                        dialog2.dismiss();
                    }
                });

                dialog2.close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

            }
        });


        // Same chooser wiring as photoView1, bound to photoView2; photoView3 to photoView8 below
        // follow the same pattern.
        photoView2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog2.show();
                dialog2.camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            captureImage(photoView2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dialog2.dismiss();
                    }
                });
                dialog2.gallery.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        selectImage(photoView2);
                        dialog2.dismiss();
                    }
                });

                dialog2.close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

            }
        });

        photoView3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog2.show();
                dialog2.camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            captureImage(photoView3);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dialog2.dismiss();
                    }
                });
                dialog2.gallery.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        selectImage(photoView3);
                        dialog2.dismiss();
                    }
                });

                dialog2.close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

            }
        });

        photoView4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog2.show();
                dialog2.camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            captureImage(photoView4);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dialog2.dismiss();
                    }
                });
                dialog2.gallery.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        selectImage(photoView4);
                        dialog2.dismiss();
                    }
                });

                dialog2.close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

            }
        });

        photoView5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog2.show();
                dialog2.camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            captureImage(photoView5);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dialog2.dismiss();
                    }
                });
                dialog2.gallery.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        selectImage(photoView5);
                        dialog2.dismiss();
                    }
                });

                dialog2.close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

            }
        });

        photoView6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog2.show();
                dialog2.camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            captureImage(photoView6);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dialog2.dismiss();
                    }
                });
                dialog2.gallery.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        selectImage(photoView6);
                        dialog2.dismiss();
                    }
                });

                dialog2.close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

            }
        });

        photoView7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog2.show();
                dialog2.camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            captureImage(photoView7);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dialog2.dismiss();
                    }
                });
                dialog2.gallery.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        selectImage(photoView7);
                        dialog2.dismiss();
                    }
                });

                dialog2.close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

            }
        });

        photoView8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog2.show();
                dialog2.camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            captureImage(photoView8);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        dialog2.dismiss();
                    }
                });
                dialog2.gallery.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        selectImage(photoView8);
                        dialog2.dismiss();
                    }
                });

                dialog2.close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

            }
        });

        // Tapping a detail row shows that row's full text in the shared pop-up; tapping the
        // pop-up's rl area closes it.
        detailRow1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The text is copied in before show, so the pop-up never displays the previous
                // row's text.
                setText_dialog(detailText1);
                dialog.show();
                dialog.rl.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        detailRow2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setText_dialog(detailText2);
                dialog.show();
                dialog.rl.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        detailRow3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setText_dialog(detailText3);
                dialog.show();
                dialog.rl.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        detailRow4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setText_dialog(detailText4);
                dialog.show();
                dialog.rl.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        detailRow5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setText_dialog(detailText5);
                dialog.show();
                dialog.rl.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        detailRow6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setText_dialog(detailText6);
                dialog.show();
                dialog.rl.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        detailRow7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setText_dialog(detailText7);
                dialog.show();
                dialog.rl.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        detailRow8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setText_dialog(detailText8);
                dialog.show();
                dialog.rl.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Copies the row's current text, as a String, into the shared pop-up's text view.
     */
    private void setText_dialog(TextView textView){
        String message = textView.getText().toString();
        dialog.tv.setText(message);
    }

    public void setPictures(Bitmap bitmapImage, String hasImage, String encodedImage, ImageView targetImage) {
        targetImage.setImageBitmap(bitmapImage);
    }

    /**
     * Compresses the bitmap to JPEG at quality 70 and returns the bytes as Base64 text.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] byteFormat = stream.toByteArray();

        // NO_WRAP keeps the result on one line, with no line breaks inserted every 76 characters.
        return Base64.encodeToString(byteFormat, Base64.NO_WRAP);
    }

    /**
     * Saves what an in-flight camera or gallery request needs, so that onCreateView can restore it
     * if the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraFileUrl", cameraFileUrl);
        // targetImage is null until a chooser button has been used; the id is saved only when it
        // exists, and it resolves back to the view only if that view has a distinct id in the
        // layout.
        if (targetImage != null) {
            outState.putInt("targetImage", targetImage.getId());
        }
    }

    /**
     * Handles results from both launchers; any result other than RESULT_OK, such as a cancel,
     * leaves the current picture and fields unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Uri imageUri;
        // Codes 0 and 1 match the startActivityForResult calls in captureImage and selectImage.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera returns no data of its own here; the photo is read from the file
                    // that createImageFile prepared.
                    imageUri = Uri.parse(cameraFileUrl);
                    picturePath = (new File(imageUri.getPath())).toString();


                    // Fixed because createImageFile always gives the camera file a .jpg suffix.
                    ext = "jpg";

                    // Target minimum edge in pixels; the scale loop below stops before either side
                    // would fall under it.
                    final int IMAGE_MAX_SIZE = 500;
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight without allocating pixels,
                    // so large photos can be measured cheaply.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picturePath, o);

                    // Find the correct scale value. It should be the power of 2.

                    int width_tmp = o.outWidth, height_tmp = o.outHeight;
                    int scale = 1;
                    // Doubles the scale while both halved sides stay at or above 500. For a
                    // 3000x4000 photo: 1500x2000 gives scale 2, 750x1000 gives scale 4, then 375
                    // is under 500, so the scale stays 4. An unreadable file reports -1 sizes,
                    // which halves to 0 and leaves the scale at 1.
                    while (true) {
                        if (width_tmp / 2 < IMAGE_MAX_SIZE
                                || height_tmp / 2 < IMAGE_MAX_SIZE) {
                            break;
                        }
                        width_tmp /= 2;
                        height_tmp /= 2;
                        scale *= 2;
                    }

                    // Decode with inSampleSize
                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    // inSampleSize 4 makes the decoder keep one pixel in four along each side, so
                    // the 3000x4000 example loads as about 750x1000.
                    o2.inSampleSize = scale;
                    o2.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(picturePath, o2);
                    // A file that cannot be decoded leaves the current picture unchanged.
                    if (bitmap == null) {
                        break;
                    }
                    int rotate = 0;
                    // The rotation is read from the file's EXIF data, because the decoded pixels
                    // are stored unrotated.
                    rotate = getImageOrientation(picturePath);

                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);


                    // Builds a rotated copy with filtering; with 90 degrees the 750x1000 example
                    // becomes 1000x750, and with 0 degrees the matrix is the identity.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    // Convert to Base64
                    encodedImage = getEncoded64ImageStringFromBitmap(bitmap);

                    hasImage = "1";
                    // Shows the picture in the view recorded when the chooser button was tapped.
                    setPictures(bitmap, hasImage, encodedImage, targetImage);
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Without an intent there is no picture URI, so nothing is changed.
                    if (imageReturnedIntent != null) {

                        Uri selectedImage = imageReturnedIntent.getData();
                        galleryUri = imageReturnedIntent.getData();
                        // Asks the provider for the file-path column, because everything after
                        // this step decodes the picture from a file path.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cs = getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        // A provider that gives no cursor, no row or no file path (a cloud or
                        // document provider, or a newer Android without the data column) leaves
                        // the current picture unchanged.
                        if (cs == null) {
                            break;
                        }
                        // moveToFirst returns false on an empty cursor, and the path is then
                        // treated as missing.
                        boolean found = cs.moveToFirst();

                        int columnIndex = cs.getColumnIndex(filePathColumn[0]);
                        // The path becomes null if there is no row or the data column is absent,
                        // so the check below stops before any decoding.
                        picturePath = found && columnIndex >= 0 ? cs.getString(columnIndex) : null;
                        System.out.println("Image Path : " + picturePath);
                        // The cursor is closed before the null check, so it is released on both
                        // the early exit and the normal path.
                        cs.close();
                        if (picturePath == null) {
                            break;
                        }
                        // For "/storage/Pictures/IMG_1.jpg" this gives "IMG_1.jpg"; a path without
                        // any slash is kept whole.
                        filename = picturePath.substring(picturePath.lastIndexOf("/") + 1);

                        ext = getFileType(picturePath);
                        final int IMAGE_MAX_SIZE = 500;
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(picturePath, o);


                        // Same power-of-two search as the camera branch, aiming for at least 500
                        // pixels on the shorter halved side.
                        int width_tmp = o.outWidth, height_tmp = o.outHeight;
                        int scale = 1;
                        while (true) {
                            if (width_tmp / 2 < IMAGE_MAX_SIZE
                                    || height_tmp / 2 < IMAGE_MAX_SIZE) {
                                break;
                            }
                            width_tmp /= 2;
                            height_tmp /= 2;
                            scale *= 2;
                        }

                        // Decode with inSampleSize
                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                        o2.inSampleSize = scale;
                        o2.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(picturePath, o2);
                        // A file that cannot be decoded leaves the current picture unchanged.
                        if (bitmap == null) {
                            break;
                        }

                        int rotate = 0;
                        rotate = getImageOrientation(picturePath);

                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);


                        // Same EXIF-based rotation as the camera branch, so gallery pictures
                        // appear upright too.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(),
                                matrix, true);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();

                        // Convert to Base64
                        encodedImage = getEncoded64ImageStringFromBitmap(bitmap);
                        hasImage = "1";
                        setPictures(bitmap, hasImage, encodedImage, targetImage);


                    }
                }
                break;
        }
    }

    /**
     * Chooser dialog whose layout supplies camera, gallery and close views, looked up once in the
     * constructor.
     */
    public static class AlertDialog2 extends Dialog {
        /**
         * These fields are static, so every new AlertDialog2 rebinds them to its own views; the
         * fragment reads them through its dialog2 reference.
         */
        public static LinearLayout camera;
        public static LinearLayout gallery;
        public static RelativeLayout close;

        public AlertDialog2(Context context, int themeResId) {
            super(context, themeResId);


            this.setContentView(R.layout.dialog_layout);

            // Calls ReplaceFont.ReplaceDefaultFont with the SERIF family name and an open-sans
            // font asset path before the views are looked up.
            ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");
            camera = findViewById(R.id.camera);
            gallery = findViewById(R.id.gallery);
            close = findViewById(R.id.close_btn);
        }

    }


    /**
     * Pop-up that shows one detail text; tv receives the text, and rl is the area the fragment
     * makes dismiss the dialog.
     */
    public static class AlertDialog extends Dialog{

        /**
         * Static like the chooser's fields, so the most recently built AlertDialog supplies the
         * views that rl, tv and ok refer to.
         */
        public static RelativeLayout rl;
        public static TextView tv;
        public static Button ok;
        public AlertDialog(Context context, int themeResId) {
            super(context, themeResId);


            this.setContentView(R.layout.dialog_details);
            ReplaceFont.ReplaceDefaultFont(getContext(), "SERIF", "fonts/open-sans.regular.ttf");

            ok = findViewById(R.id.ok_btn);
            tv =  findViewById(R.id.dialog_tv);
            rl = findViewById(R.id.rl);

        }

    }
}
