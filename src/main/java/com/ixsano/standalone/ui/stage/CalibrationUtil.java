package com.ixsano.standalone.ui.stage;

import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.ImageData;
import com.ixsano.xmas.xm_lib.ImageDescription;
import com.ixsano.xmas.xm_lib.ImageDimension;
import com.ixsano.xmas.xm_lib.ImagePosition;
import com.ixsano.xmas.xm_lib.StagePosition;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.tuple.Tuple;
import fr.cantor.commore.util.Out;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers around the stage service from ServiceAccess.getStage(). Most of them log errors
 * and return a status or null instead of throwing.
 */
public class CalibrationUtil {

    /**
     * addImage scales the longest side down to this value.
     */
    private static final int MAXIMUM_IMAGE_SIZE = 600; // max size of one side
    // (width or height)

    /*
     * Logger
     */
    private static final Log logger =
        LogFactory.getLog(CalibrationUtil.class);

    /*
     * Size of the quick look image. Images are scaled so that their longest
     * side is N_QUICKLOOKIMAGEMAXSIZE.
     */
    private static int N_QUICKLOOKIMAGEMAXSIZE = 100;

    // Method to convert from the RGB format sent by XMaS to a BuffereImage
    public static BufferedImage rgbBufferToBufferedImage(ByteBuffer buffer,
                                                         ImageDimension dimension) {
        // Reads 3 bytes per pixel, in R, G, B order and row by row, from the buffer's current
        // position. At least width*height*3 bytes must remain.
        int nWidth = dimension.getWidth();
        int nHeight = dimension.getHeight();
        BufferedImage image = new BufferedImage(nWidth, nHeight,
                                                BufferedImage.TYPE_INT_RGB);

        for (int iY = 0; iY < nHeight; iY++) {
            for (int iX = 0; iX < nWidth; iX++) {
                int nRed = buffer.get();
                int nGreen = buffer.get();
                int nBlue = buffer.get();

                // Bytes are signed, so +256 restores 0..255. For example, 0xC8 read as -56 becomes
                // 200.
                if (nRed < 0) {
                    nRed = nRed + 256;
                }
                if (nGreen < 0) {
                    nGreen = nGreen + 256;
                }
                if (nBlue < 0) {
                    nBlue = nBlue + 256;
                }

                Color color = new Color(nRed, nGreen, nBlue);
                image.setRGB(iX, iY, color.getRGB());
            }
        }

        return image;
    }

    /*
     * Convert a BufferedImage to RGB buffer.
     */
    private static ByteBuffer bufferedImageToRGBBuffer(BufferedImage image) {
        int nHeight = image.getHeight();
        int nWidth = image.getWidth();

        // Three bytes per pixel, for example 600x400 gives 720000 bytes. After the puts the
        // position is at the end.
        ByteBuffer buffer = ByteBuffer.allocate(nWidth * nHeight * 3);

        for (int iY = 0; iY < nHeight; iY++) {
            for (int iX = 0; iX < nWidth; iX++) {
                int nRGB = image.getRGB(iX, iY);
                Color color = new Color(nRGB);
                // Alpha is dropped. The cast stores 200 as -56, which gives the same bit pattern.
                byte nRed = (byte) color.getRed();
                byte nGreen = (byte) color.getGreen();
                byte nBlue = (byte) color.getBlue();

                buffer.put(nRed);
                buffer.put(nGreen);
                buffer.put(nBlue);
            }
        }

        return buffer;
    }

    public static BufferedImage getQuickLookImage(BufferedImage sourceImage) {
        // Get image size
        int nWidthSrc = sourceImage.getWidth();
        int nHeightSrc = sourceImage.getHeight();

        // Compute new size
        int nScaleWidth = 0;
        int nScaleHeight = 0;
        // The longest side becomes 100 and the other is scaled and truncated, e.g. 600x400 gives
        // 100x66. A square image takes the else branch and becomes 100x100.
        if (nWidthSrc > nHeightSrc) {
            nScaleWidth = N_QUICKLOOKIMAGEMAXSIZE;
            nScaleHeight =
                (int) ((float) nHeightSrc / (float) nWidthSrc * N_QUICKLOOKIMAGEMAXSIZE);
        } else {
            nScaleHeight = N_QUICKLOOKIMAGEMAXSIZE;
            nScaleWidth =
                (int) ((float) nWidthSrc / (float) nHeightSrc * N_QUICKLOOKIMAGEMAXSIZE);
        }

        // Use Image.getScaledInstance()
        Image image =
            sourceImage.getScaledInstance(nScaleWidth, nScaleHeight,
                                          Image.SCALE_SMOOTH);

        // Convert to a bufferedImage
        if (image instanceof BufferedImage) {
            // When the scaled instance is not a BufferedImage, it is redrawn into an RGB
            // BufferedImage.
            return (BufferedImage) image;
        } else {
            // Create a buffered image
            BufferedImage bufImage =
                new BufferedImage(image.getWidth(null), image.getHeight(null),
                                  BufferedImage.TYPE_INT_RGB);

            // Draw the image on to the buffered image
            bufImage.getGraphics().drawImage(image, 0, 0, null);

            // Return the buffered image
            return bufImage;

        }

    }

    /*
     * Add the given image to XMaS.
     */
    public static void addImage(BufferedImage image, String strLabel)
        throws Exception {

        //
        // Scale the image if necessary
        //

        // Get image size
        float sWidth = image.getWidth();
        float sHeight = image.getHeight();

        // Compute scaling factor
        float sFactor = 0.0f;
        // The factor comes from the longest side, e.g. 1200x900 gives 0.5 and 600x450. For 300x200
        // it is 2.0, which the cap brings down to 1.
        if (sWidth < sHeight)
            sFactor = MAXIMUM_IMAGE_SIZE / sHeight;
        else
            sFactor = MAXIMUM_IMAGE_SIZE / sWidth;
        sFactor = Math.min(sFactor, 1.0f); // smaller images are kept as they are

        // Debug
        logger.debug("original width: " + sWidth);
        logger.debug("original height: " + sHeight);
        logger.debug("scaling factor: " + sFactor);

        // Create the new image
        AffineTransform tx = new AffineTransform();
        tx.scale(sFactor, sFactor);
        AffineTransformOp op =
            new AffineTransformOp(tx, AffineTransformOp.TYPE_BICUBIC);

        // Apply memory intensive filter
        image = op.filter(image, null);

        // Get the scaled image size
        int nWidth = image.getWidth();
        int nHeight = image.getHeight();

        // Debug
        logger.debug("new width: " + nWidth);
        logger.debug("new height: " + nHeight);

        //
        // Convert data
        //

        // Dimension
        ImageDimension imageDimension = new ImageDimension();
        imageDimension.setWidth(nWidth);
        imageDimension.setHeight(nHeight);

        // RGB buffer
        ByteBuffer byteBuffer = bufferedImageToRGBBuffer(image);

        // Image data structure
        ImageData imageData = new ImageData();
        imageData.setRgbData(byteBuffer);

        // Quick Look Image
        BufferedImage qlImage = getQuickLookImage(image);

        ImageDimension qlImageDimension = new ImageDimension();
        qlImageDimension.setWidth(qlImage.getWidth());
        qlImageDimension.setHeight(qlImage.getHeight());

        // RGB buffer
        ByteBuffer qlByteBuffer = bufferedImageToRGBBuffer(qlImage);

        // Image data structure
        ImageData qlImageData = new ImageData();
        qlImageData.setRgbData(qlByteBuffer);

        //
        // Call XMaS method
        //

        // Image Id
        String strImageId = new String(); // empty right now
        // Holder for the id the service assigns to the new image.
        Out<String> outStringImageId = new Out<String>(strImageId);

        try {

            // Call XMaS method
            ServiceAccess.getStage().addImage(strLabel, imageDimension,
                                              imageData, qlImageDimension, qlImageData, outStringImageId);
        } catch (Exception e) {
            logger.error("Exception while adding image using Commore: " + e);
            // Logged and rethrown, unlike the other helpers.
            throw e;
        }

    }

    /**
     * Returns false when the service call throws.
     */
    public static boolean setDefaultImage(String strImageId) {

        // Flag to return status
        boolean bOk = true;

        try {

            // Call XMaS method
            ServiceAccess.getStage().setDefaultImage(strImageId);
        } catch (Exception e) {
            logger.error("Exception while setting default image with Commore: " +
                         e);
            bOk = false;
        }

        // Return status code
        return bOk;
    }

    /**
     * Returns null when the call fails or the id is null or blank. The inner catch covers a null
     * id reaching trim().
     */
    public static String getDefaultImage() {
        Out<String> strImageId = new Out<String>();
        String imageId = null;

        try {

            // Call XMaS method
            ServiceAccess.getStage().getDefaultImage(strImageId);
            imageId = strImageId.get();
            try {
                if ("".equals(imageId.trim())) {
                    imageId = null;
                }
            } catch (Exception e) {
                imageId = null;
            }

        } catch (Exception e) {
            logger.error("Exception while getting default image with Commore: " +
                         e);
        }

        return imageId;
    }

    /**
     * Appends to the caller's list. On failure, entries added before the exception stay, and false
     * is returned.
     */
    public static boolean getImageList(List<ChoosePosImageView.ImageModel> imageModelList) {
        // Flag to return status
        boolean bOk = true;

        // Local list
        List<Tuple> imageDescriptionList = new LinkedList<Tuple>();

        try {

            // Call XMaS method
            ServiceAccess.getStage().getImageList(imageDescriptionList);

            // Create the list of ImageModel to be returned

            // Loop over items
            for (Tuple tuple : imageDescriptionList) {

                // Extract information
                ImageDescription description = new ImageDescription(tuple);

                imageModelList.add(new ChoosePosImageView.ImageModel(description.getId(),
                                                     description.getLabel()));
            }

        } catch (Exception e) {
            logger.error("Error while getting image list with Commore: " + e);
            bOk = false;
        }

        // Return status code
        return bOk;
    }

    /**
     * Returns null when the call or the conversion fails.
     */
    public static BufferedImage getQuickLoadImage(String strImageId) {
        BufferedImage image = null; // will be return null in case of error
        ImageDimension imageDimension = new ImageDimension();
        ImageData quickLookImageData = new ImageData();

        // Call XMaS method
        try {

            ServiceAccess.getStage().getQuickLookImage(strImageId, imageDimension,
                                                       quickLookImageData);
            image =
                    rgbBufferToBufferedImage(quickLookImageData.getRgbData(), imageDimension);
        } catch (Exception e) {
            logger.error("Error while getting quick look image with commore: " +
                         e);
        }

        return image;
    }

    /**
     * An image counts as calibrated when the service returns at least one calibration tuple.
     * Errors count as not calibrated.
     */
    public static boolean isImageCalibrated(String strImageId) {

        try {
            // Get calibration data
            List<Tuple> list = new ArrayList<Tuple>();

            ServiceAccess.getStage().getCalibrationData(strImageId, list);

            return list.size() > 0;

        } catch (Exception e) {
            logger.error("Error while getting calibration data for image " +
                         strImageId + " : " + e);
            return false;
        }

    }

    /**
     * Returns false when the service call throws.
     */
    public static boolean removeImage(String strImageId) {

        // Flag to return status
        boolean bOk = true;

        try {
            ServiceAccess.getStage().removeImage(strImageId);
        } catch (Exception e) {
            logger.error("Exception while removing image with commore: " + e);
            bOk = false;
        }

        return bOk;
    }


    // get stage position associated with image position and image
    // returns the unfilled stage position in case of error
    public static StagePosition getStagePos(String imageId,
                                            ImagePosition imagePosition) {

        // new stage position
        StagePosition stagePosition = new StagePosition();

        // Get data from XMaS
        try {
            // Only CommoreExecutionException is logged; other exceptions print a stack trace. In
            // every case the position is returned, possibly unfilled.
            ServiceAccess.getStage().getStagePos(imageId, imagePosition, stagePosition);

        } catch (CommoreInternalException e) {
            e.printStackTrace();
        } catch (CommoreExecutionException e) {
            logger.error("Exception while getting stage position with commore: " +
                         e);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stagePosition;
    }


}
