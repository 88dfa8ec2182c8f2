/*
 * Holds one skin part's six face images and can mirror, clear or copy all of them. The base
 * toImage returns null.
 */
package me.Ralvimex.mobs.rpg.skins;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import me.Ralvimex.utils.Utils;

public class SkinPartTexture
{
    /**
     * The methods here touch every face, so all six must be set. A null face makes flipHorizontal
     * or clearTexture throw NullPointerException.
     */
    protected BufferedImage mRight, mFront, mLeft, mBack, mTop, mBottom;

    /**
     * Ignores its argument, so every face stays null.
     */
    public SkinPartTexture(BufferedImage masterImage)
    {

    }

    public SkinPartTexture()
    {

    }

    protected SkinPartTexture(BufferedImage right, BufferedImage front, BufferedImage left, BufferedImage back, BufferedImage top, BufferedImage bottom)
    {
        mRight = right;
        mFront = front;
        mLeft = left;
        mBack = back;
        mTop = top;
        mBottom = bottom;
    }

    /**
     * Each face is replaced by a new image mirrored within its own bounds. mRight and mLeft are
     * not swapped.
     */
    public void flipPartsHorizontal()
    {
        mRight = flipHorizontal(mRight);
        mFront = flipHorizontal(mFront);
        mLeft = flipHorizontal(mLeft);
        mBack = flipHorizontal(mBack);
        mTop = flipHorizontal(mTop);
        mBottom = flipHorizontal(mBottom);
    }

    /**
     * Paints into the existing images rather than replacing them, so anything else holding the
     * same BufferedImage objects also sees them cleared.
     */
    public void clearTextures()
    {
        clearTexture(mRight);
        clearTexture(mFront);
        clearTexture(mLeft);
        clearTexture(mBack);
        clearTexture(mTop);
        clearTexture(mBottom);
    }

    private void clearTexture(BufferedImage image)
    {
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        g.dispose();
    }

    @Override
    public SkinPartTexture clone()
    {
        return new SkinPartTexture(Utils.cloneImage(mRight), Utils.cloneImage(mFront), Utils.cloneImage(mLeft), Utils.cloneImage(mBack), Utils.cloneImage(mTop), Utils.cloneImage(mBottom));
    }

    public BufferedImage toImage()
    {
        return null;
    }

    protected BufferedImage flipHorizontal(BufferedImage image)
    {
        // Translating by -width and then scaling by -1 maps x to width - x. For width 4, column 0
        // lands on column 3. Nearest neighbour keeps pixels unblended, and filter with a null
        // destination returns a new image.
        AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
        tx.translate(-image.getWidth(null), 0);
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        return op.filter(image, null);
    }
}
