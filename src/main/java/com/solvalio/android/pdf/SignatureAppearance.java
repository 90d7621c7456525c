/*
 * Describes how a visible signature is drawn: a display name, an image given as an in-memory
 * bitmap or a file path, and text for the left and right sides. It also holds visibility switches
 * for the signer and certificate details, image transparency, and a hand-drawn gesture kept as
 * strokes of points. getImage chooses between the two image sources, and getCustomGesturePDF turns
 * the strokes into a PDF path. clone and setFrom copy settings one field at a time through the
 * public getters and setters.
 */
package com.solvalio.android.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.solvalio.android.pdfProcess.PDFPath;
import com.solvalio.viewer.util.TextUtil;

import java.util.Vector;

public class SignatureAppearance {
	public enum Position{LEFT, RIGHT, CENTER, TOP, BOTTOM};
	
	private String displayName;
	private Bitmap image;
	private String path;
	private Position imagePosition = Position.CENTER;
	private String textLeft;
	private String textRight;
	
	/**
	 * Every switch starts on, so a new appearance shows all details until they are turned off.
	 */
	private boolean visibleName = true;
	private boolean visibleDigitallySigned = true;
	private boolean visibleCommonName = true;
	private boolean visibleOrgUnit = true;
	private boolean visibleOrgName = true;
	private boolean visibleLocal = true;
	private boolean visibleState = true;
	private boolean visibleCountry = true;
	private boolean visibleEmail = true;
	private boolean visibleDate = true;
	private boolean visibleMisc = true;
	
	/**
	 * Stored as given, with no range check.
	 */
	private float imageTransparency = 1f;
	
	/**
	 * Each inner vector is one stroke, with its points in drawing order; null means there is no
	 * gesture.
	 */
	private Vector<Vector<PointF>> customGesture;
	private Position customGesturePosition = Position.CENTER;
	/**
	 * Builds a fresh instance and copies each setting through the setters.
	 */
	@Override
	public SignatureAppearance clone(){
		SignatureAppearance clonedAppearance = new SignatureAppearance();
		
		clonedAppearance.setDisplayName(getDisplayName());
		// Only the file path is copied, not a bitmap set with setImage(Bitmap). A null path
		// arrives as the empty string, because getPath never returns null.
		clonedAppearance.setImage(getPath());
		clonedAppearance.setImagePosition(getImagePosition());
		clonedAppearance.setImageTransparency(getImageTransparency());
		
		clonedAppearance.setTextLeft(getTextLeft());
		clonedAppearance.setTextRight(getTextRight());
	
		clonedAppearance.setVisibleCommonName(isVisibleCommonName());
		clonedAppearance.setVisibleCountry(isVisibleCountry());
		clonedAppearance.setVisibleDate(isVisibleDate());
		clonedAppearance.setVisibleDigitallySigned(isVisibleDigitallySigned());
		clonedAppearance.setVisibleEmail(isVisibleEmail());
		clonedAppearance.setVisibleLocal(isVisibleLocal());
		clonedAppearance.setVisibleMisc(isVisibleMisc());
		clonedAppearance.setVisibleName(isVisibleName());
		clonedAppearance.setVisibleOrgName(isVisibleOrgName());
		clonedAppearance.setVisibleOrgUnit(isVisibleOrgUnit());
		clonedAppearance.setVisibleState(isVisibleState());

		// The copy shares the same gesture vector, so stroke edits show in both objects, and its
		// gesture position stays at the CENTER default.
		clonedAppearance.setCustomGesture(customGesture);
		
		return clonedAppearance;
	}
	
	public Vector<Vector<PointF>> getCustomGesture() {
		return customGesture;
	}
	
	/**
	 * Returns null when there is no gesture or its first stroke is empty. Otherwise each non-empty
	 * stroke starts with a moveTo at its first point and adds a lineTo for each later point, so
	 * strokes are not joined. For example, strokes [(0,0),(5,5)] and [(9,9)] give moveTo 0,0,
	 * lineTo 5,5, moveTo 9,9. Empty strokes after the first are skipped.
	 */
	public PDFPath getCustomGesturePDF() {
		if(customGesture == null || customGesture.size() == 0 || customGesture.get(0).size() == 0){
			return null;
		}
		
		PDFPath path = new PDFPath(0f);
		Vector<PointF> points = null;
		
		for(Vector<PointF> internalPoints: customGesture){
			points = internalPoints;
			if(points.size() > 0){
				path.moveTo(points.get(0).x, points.get(0).y);
				for(int i=1; i<points.size(); i++){
					path.lineTo(points.get(i).x, points.get(i).y);
				}
			}
		}
		
		return path;		
	}
	
	public Position getCustomGesturePosition() {
		return customGesturePosition;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * A bitmap set directly takes priority over the path. Otherwise the file is decoded again on
	 * every call, with no caching, and an exception during decoding yields null.
	 */
	public Bitmap getImage() {
		if(image != null){
			return image;
		}
		if(!TextUtil.isEmpty(path)){
			try{
				return BitmapFactory.decodeFile(path);
			}catch(Exception e){
				return null;
			}
		}
		return null;
	}

	public Position getImagePosition() {
		return imagePosition;
	}

	public float getImageTransparency() {
		return imageTransparency;
	}
	
	/**
	 * Maps null to the empty string, as do getTextLeft and getTextRight, so clone and setFrom
	 * never pass null on.
	 */
	public String getPath() {
		if(path == null)
			return "";
		return path;
	}
	
	public String getTextLeft() {
		if(textLeft == null)
			return "";
		return textLeft;
	}	
	public String getTextRight() {
		if(textRight == null)
			return "";
		return textRight;
	}

	public boolean isVisibleCommonName() {
		return visibleCommonName;
	}

	public boolean isVisibleCountry() {
		return visibleCountry;
	}

	public boolean isVisibleDate() {
		return visibleDate;
	}

	public boolean isVisibleDigitallySigned() {
		return visibleDigitallySigned;
	}

	public boolean isVisibleEmail() {
		return visibleEmail;
	}

	public boolean isVisibleLocal() {
		return visibleLocal;
	}

	public boolean isVisibleMisc() {
		return visibleMisc;
	}

	public boolean isVisibleName() {
		return visibleName;
	}

	public boolean isVisibleOrgName() {
		return visibleOrgName;
	}

	public boolean isVisibleOrgUnit() {
		return visibleOrgUnit;
	}

	public boolean isVisibleState() {
		return visibleState;
	}

	public void setCustomGesture(Vector<Vector<PointF>> customGesture){
		this.customGesture = customGesture;
	}
	
	/**
	 * This is the only way to set the gesture position; clone and setFrom do not call it.
	 */
	public void setCustomGesturePos(Position pos){
		this.customGesturePosition = pos;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * Copies the same settings as clone into this object, with the same limits: the image only by
	 * path, the gesture vector shared, the gesture position unchanged. A bitmap already set here
	 * stays and still takes priority in getImage.
	 */
	public void setFrom(SignatureAppearance appearance) {
		setDisplayName(appearance.getDisplayName());
		setImage(appearance.getPath());
		setImagePosition(appearance.getImagePosition());
		setImageTransparency(appearance.getImageTransparency());
		
		setTextLeft(appearance.getTextLeft());
		setTextRight(appearance.getTextRight());
	
		setVisibleCommonName(appearance.isVisibleCommonName());
		setVisibleCountry(appearance.isVisibleCountry());
		setVisibleDate(appearance.isVisibleDate());
		setVisibleDigitallySigned(appearance.isVisibleDigitallySigned());
		setVisibleEmail(appearance.isVisibleEmail());
		setVisibleLocal(appearance.isVisibleLocal());
		setVisibleMisc(appearance.isVisibleMisc());
		setVisibleName(appearance.isVisibleName());
		setVisibleOrgName(appearance.isVisibleOrgName());
		setVisibleOrgUnit(appearance.isVisibleOrgUnit());
		setVisibleState(appearance.isVisibleState());

		setCustomGesture(appearance.getCustomGesture());
	}

	/**
	 * The bitmap and the path are kept apart; setting one does not clear the other.
	 */
	public void setImage(Bitmap bitmap) {
		this.image = bitmap;
	}

	public void setImage(String pathToImage) {
		this.path = pathToImage;
	}

	public void setImagePosition(Position imagePosition) {
		this.imagePosition = imagePosition;
	}

	public void setImageTransparency(float imageTransparency) {
		this.imageTransparency = imageTransparency;
	}

	public void setTextLeft(String text) {
		this.textLeft = text;
	}
	
	public void setTextRight(String text) {
		this.textRight = text;
	}
	
	public void setVisibleCommonName(boolean visibleCommonName) {
		this.visibleCommonName = visibleCommonName;
	}

	public void setVisibleCountry(boolean visibleCountry) {
		this.visibleCountry = visibleCountry;
	}

	public void setVisibleDate(boolean visibleDate) {
		this.visibleDate = visibleDate;
	}


	public void setVisibleDigitallySigned(boolean visibleDigitallySigned) {
		this.visibleDigitallySigned = visibleDigitallySigned;
	}

	public void setVisibleEmail(boolean visibleEmail) {
		this.visibleEmail = visibleEmail;
	}

	public void setVisibleLocal(boolean visibleLocal) {
		this.visibleLocal = visibleLocal;
	}

	public void setVisibleMisc(boolean visibleMisc) {
		this.visibleMisc = visibleMisc;
	}

	public void setVisibleName(boolean visibleName) {
		this.visibleName = visibleName;
	}

	public void setVisibleOrgName(boolean visibleOrgName) {
		this.visibleOrgName = visibleOrgName;
	}

	public void setVisibleOrgUnit(boolean visibleOrgUnit) {
		this.visibleOrgUnit = visibleOrgUnit;
	}

	public void setVisibleState(boolean visibleState) {
		this.visibleState = visibleState;
	}
		
	/**
	 * Sets the seven certificate-name switches together; name, digitally-signed, date and misc
	 * keep their values.
	 */
	public void showCertificateDN(boolean show) {
		visibleCommonName = show;
		visibleOrgUnit = show;
		visibleOrgName = show;
		visibleLocal = show;
		visibleState = show;
		visibleCountry = show;
		visibleEmail = show;		
	}

	@Override
	public String toString() {
		// Falls back to Object's default text when TextUtil reports the display name empty.
		if(!TextUtil.isEmpty(displayName)){
			return displayName;
		}else{
			return super.toString();
		}
	}
	
}
