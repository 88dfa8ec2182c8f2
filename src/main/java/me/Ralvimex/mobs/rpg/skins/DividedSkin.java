/*
 * Splits a skin image of at least 64x64 into base and overlay textures for the head, chest, arms
 * and legs, lets them be rearranged, and paints them back into a new 64x64 image. The constructor
 * cuts twelve fixed rectangles. convertArmorToSkin swaps and mirrors the part objects. toImage
 * redraws each part at the corner it was cut from. printAllParts writes the parts and regions of
 * mImage to PNG files.
 */
package me.Ralvimex.mobs.rpg.skins;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import me.Ralvimex.utils.Utils;

public class DividedSkin
{
    private final BufferedImage mImage;
    private HeadTexture mHeadBase, mHeadOverlay;
    private ChestTexture mChestBase, mChestOverlay;
    private LimbTexture mArmRightBase, mArmRightOverlay;
    private LimbTexture mArmLeftBase, mArmLeftOverlay;
    private LimbTexture mLegRightBase, mLegRightOverlay;
    private LimbTexture mLegLeftBase, mLegLeftOverlay;

    /**
     * A smaller image makes getSubimage throw RasterFormatException. The parts are cut from the
     * argument rather than from mImage, and getSubimage shares pixel data with its parent.
     */
    public DividedSkin(BufferedImage image)
    {
        mImage = Utils.cloneImage(image);
        mHeadBase = new HeadTexture(image.getSubimage(0, 0, 32, 16));
        mHeadOverlay = new HeadTexture(image.getSubimage(32, 0, 32, 16));
        mChestBase = new ChestTexture(image.getSubimage(16, 16, 24, 16));
        mChestOverlay = new ChestTexture(image.getSubimage(16, 32, 24, 16));
        mArmRightBase = new LimbTexture(image.getSubimage(40, 16, 16, 16));
        mArmRightOverlay = new LimbTexture(image.getSubimage(40, 32, 16, 16));
        mArmLeftBase = new LimbTexture(image.getSubimage(32, 48, 16, 16));
        mArmLeftOverlay = new LimbTexture(image.getSubimage(48, 48, 16, 16));
        mLegRightBase = new LimbTexture(image.getSubimage(0, 16, 16, 16));
        mLegRightOverlay = new LimbTexture(image.getSubimage(0, 32, 16, 16));
        mLegLeftBase = new LimbTexture(image.getSubimage(16, 48, 16, 16));
        mLegLeftOverlay = new LimbTexture(image.getSubimage(0, 48, 16, 16));
    }

    /**
     * The first IOException skips every later write, because all writes share one try block, and
     * it is only printed.
     */
    public void printAllParts(File folder)
    {
        try
        {
            ImageIO.write(mHeadBase.toImage(), "png", new File(folder, "head_base.png"));
            ImageIO.write(mHeadOverlay.toImage(), "png", new File(folder, "head_overlay.png"));
            ImageIO.write(mChestBase.toImage(), "png", new File(folder, "chest_base.png"));
            ImageIO.write(mChestOverlay.toImage(), "png", new File(folder, "chest_overlay.png"));
            ImageIO.write(mArmRightBase.toImage(), "png", new File(folder, "arm_right_base.png"));
            ImageIO.write(mArmRightOverlay.toImage(), "png", new File(folder, "arm_right_overlay.png"));
            ImageIO.write(mArmLeftBase.toImage(), "png", new File(folder, "arm_left_base.png"));
            ImageIO.write(mArmLeftOverlay.toImage(), "png", new File(folder, "arm_left_overlay.png"));
            ImageIO.write(mLegRightBase.toImage(), "png", new File(folder, "leg_right_base.png"));
            ImageIO.write(mLegRightOverlay.toImage(), "png", new File(folder, "leg_right_overlay.png"));
            ImageIO.write(mLegLeftBase.toImage(), "png", new File(folder, "leg_left_base.png"));
            ImageIO.write(mLegLeftOverlay.toImage(), "png", new File(folder, "leg_left_overlay.png"));

            ImageIO.write(mImage.getSubimage(16, 48, 24, 16), "png", new File(folder, "og_belt.png"));
            ImageIO.write(mImage, "png", new File(folder, "og.png"));
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves parts around: the chest base becomes the chest overlay, the left-leg overlay fills
     * both leg bases, the right-leg base fills both leg overlays, and the right-arm base fills
     * both arm overlays. The left-side copies are mirrored. The four sources are cloned before any
     * field is reassigned or cleared, so arm still holds the right-arm pixels after mArmRightBase
     * is cleared.
     */
    public void convertArmorToSkin()
    {
        LimbTexture shoes = (LimbTexture) mLegRightBase.clone();
        LimbTexture pants = (LimbTexture) mLegLeftOverlay.clone();
        LimbTexture arm = (LimbTexture) mArmRightBase.clone();
        ChestTexture chestplate = (ChestTexture) mChestBase.clone();

        mChestOverlay = (ChestTexture) chestplate.clone();
        // Rebuilt from the same 24x16 region at (16,48) that printAllParts saves as og_belt.png.
        mChestBase = new ChestTexture(mImage.getSubimage(16, 48, 24, 16));
        // Cleared in place to transparency, so the arms show only their overlays.
        mArmLeftBase.clearTextures();
        mArmRightBase.clearTextures();

        // Each target gets its own clone, so mirroring one field does not reach the others.
        mLegLeftBase = (LimbTexture) pants.clone();
        mLegLeftBase.flipPartsHorizontal();

        mLegRightBase = (LimbTexture) pants.clone();

        mLegRightOverlay = (LimbTexture) shoes.clone();
        mLegLeftOverlay = (LimbTexture) shoes.clone();
        mLegLeftOverlay.flipPartsHorizontal();

        mArmRightOverlay = (LimbTexture) arm.clone();
        mArmLeftOverlay = (LimbTexture) arm.clone();
        mArmLeftOverlay.flipPartsHorizontal();
    }

    /**
     * The twelve rectangles do not overlap, so the drawing order does not change the result.
     */
    public BufferedImage toImage()
    {
        BufferedImage skinImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = skinImage.createGraphics();
        // CLEAR sets every pixel to zero alpha. SRC_OVER is then restored so the parts blend by
        // their own alpha.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
        g.fillRect(0, 0, skinImage.getWidth(), skinImage.getHeight());
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

        g.drawImage(mHeadBase.toImage(), 0, 0, null);
        g.drawImage(mHeadOverlay.toImage(), 32, 0, null);
        g.drawImage(mChestBase.toImage(), 16, 16, null);
        g.drawImage(mChestOverlay.toImage(), 16, 32, null);
        g.drawImage(mLegRightBase.toImage(), 0, 16, null);
        g.drawImage(mLegRightOverlay.toImage(), 0, 32, null);
        g.drawImage(mLegLeftBase.toImage(), 16, 48, null);
        g.drawImage(mLegLeftOverlay.toImage(), 0, 48, null);
        g.drawImage(mArmRightBase.toImage(), 40, 16, null);
        g.drawImage(mArmRightOverlay.toImage(), 40, 32, null);
        g.drawImage(mArmLeftBase.toImage(), 32, 48, null);
        g.drawImage(mArmLeftOverlay.toImage(), 48, 48, null);

        g.dispose();

        return skinImage;
    }
}
