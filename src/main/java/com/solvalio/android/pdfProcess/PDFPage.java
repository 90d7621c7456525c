package com.solvalio.android.pdfProcess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.util.Log;
import com.solvalio.android.pdf.DocumentEvent;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.PDFPermissionException;
import com.solvalio.android.pdf.PDFPermissions;
import com.solvalio.android.pdf.TextPosition;
import com.solvalio.android.pdf.TextPositionWithContext;
import com.solvalio.android.pdf.TextSelection;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.SlimAnnotation;
import com.solvalio.android.pdf.annotations.impl.AnnotationBase;
import com.solvalio.android.pdf.annotations.impl.OptionalWidgetAnnotation;
import com.solvalio.android.pdf.annotations.impl.PersistentAnnotation;
import com.solvalio.android.pdf.annotations.impl.RetainedAnnotation;
import com.solvalio.android.pdf.annotations.impl.StateAnnotation;
import com.solvalio.android.pdf.annotations.impl.WidgetAnnotation;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.content.ContentStreamSource;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdf.content.ResourceNameResolver;
import com.solvalio.android.pdf.form.SignatureField;
import com.solvalio.android.pdf.form.impl.AcroFormImpl;
import com.solvalio.android.pdf.form.impl.FieldImpl;
import com.solvalio.android.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.render.CanvasRenderer;
import com.solvalio.android.pdf.render.PictureRenderer;
import com.solvalio.android.pdf.render.RecordedPicture;
import com.solvalio.android.pdf.text.TextExtractor;
import com.solvalio.android.pdf.text.TextChunk;
import com.solvalio.android.pdf.text.TextSelectionImpl;
import com.solvalio.android.pdfProcess.fonts.metrics.WatermarkFont;
import com.solvalio.android.pdfProcess.internal.ImageDictionary;
import com.solvalio.android.pdfProcess.internal.ImageResult;
import com.solvalio.android.pdfProcess.internal.PageContentWriter;
import com.solvalio.android.pdfProcess.internal.PageVariant;
import com.solvalio.android.pdfViewer.fonts.BaseFont;
import com.solvalio.android.pdfViewer.fonts.StandardFontRegistry;
import com.solvalio.android.pdfViewer.fonts.standard.StandardFontData;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.page.PageInfoSource;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.render.GraphicsState;
import com.solvalio.android.util.MatrixHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The PDFPage class represents a page in a PDF document.
 * 
 * <p>
 * To programmatically read the contents of a PDF page, developers should either
 * obtain the content stream with the {@link #getContentStream} method, or
 * obtain the recorded drawing commands with the {@link #getIPicture()} method.
 * 
 * <p>
 * Developers may also locate text on a page using the
 * {@link #findTextOccurrences} and {@link #selectText} methods.
 * 
 * <p>
 * To draw new content onto a PDF page, applications should create a PDF canvas
 * using the {@link PDFPage#createCanvas()} method.
 */

public class PDFPage {

	protected static final BaseFont helveticaFont = StandardFontRegistry.getFont(
			"Helvetica", 72f, FontEncoding.getEncoding("StandardEncoding"),
			StandardFontData.getDefault());

	/**
	 * Tag written around the watermark content by drawWatermarkText.
	 */
	private static String watermarkName = "qsdw";

	private PageContentWriter contentWriter;
	/**
	 * Null until first loaded. clearAnnotationCache resets it, and the next getAnnotations reloads
	 * from Annots.
	 */
	private Vector annotationCache;
	private boolean eventsEnabled = true;
	// dimensions of the various boxes
	protected RectF mediaBox;
	protected RectF cropBox;
	private PDFDocument document;
	/**
	 * pdf dictionary
	 */
	public PdfDictionary m_PageDict;
	// page rotation expressed in degrees
	protected int pageRotation;
	// set of resources for the page
	protected PageResources resources;

	// constructor
	protected PDFPage(PDFDocument doc, float width, float height)
			throws PDFException {
		document = doc;
		// set the properties
		mediaBox = new RectF(0, 0, width, height);
		cropBox = new RectF(0, 0, width, height);
		m_PageDict = new PdfDictionary();
		pageRotation = 0;
		// construct the resources member without a resources dictionary
		resources = new PageResources(null, null);

		// MediaBox
		PdfArray box = new PdfArray();
		// The boxes are written as integers, so a width of 595.5 is stored as 595 while the field
		// keeps 595.5. The third and fourth entries are width and height, which equal the upper
		// corner only because the origin is 0,0.
		box.add(new PdfNumber((int) mediaBox.left));
		box.add(new PdfNumber((int) mediaBox.top));
		box.add(new PdfNumber((int) mediaBox.width()));
		box.add(new PdfNumber((int) mediaBox.height()));
		m_PageDict.put("MediaBox", box);

		// CropBox
		box = new PdfArray();
		box.add(new PdfNumber((int) cropBox.left));
		box.add(new PdfNumber((int) cropBox.top));
		box.add(new PdfNumber((int) cropBox.width()));
		box.add(new PdfNumber((int) cropBox.height()));
		m_PageDict.put("CropBox", box);

		m_PageDict.put("Type", new PdfName("Page"));
	}

	/**
	 * Creates a new PDFPage object based on an existing PDF dictionary.
	 *
	 * @param doc
	 *            the document containing this page.
	 * @param pageDict
	 *            the PDF dictionary for this page.
	 */
	PDFPage(PDFDocument doc, PdfDictionary pageDict) throws PDFException {
		document = doc;
		this.m_PageDict = pageDict;

		// initialize resources
		PdfDictionary resources = (PdfDictionary) pageDict.get("Resources");//$NON-NLS-1$
		this.resources = new PageResources(null, resources);

		// intitialize MediaBox and CropBox
		mediaBox = PdfNumbers.toRect(
				(PdfArray) this.m_PageDict.get("MediaBox"));//$NON-NLS-1$
		cropBox = PdfNumbers.toRect(
				(PdfArray) this.m_PageDict.get("CropBox"));//$NON-NLS-1$

		// Without a CropBox a copy of the media box is used. The intersect that follows mutates
		// cropBox, and that must never alter mediaBox through a shared object. If the boxes do not
		// overlap, RectF.intersect leaves cropBox unchanged.
		if (cropBox == null) {
			cropBox = new RectF(mediaBox);
		}

		// A CropBox value can be larger than a MediaBox.
		// Intersect the two to get defined page
		// bounds.
		cropBox.intersect(mediaBox);

		// initialize PageRotation
		PdfObject pagerot = pageDict.get("Rotate");//$NON-NLS-1$
		pageRotation = PageRotation.toInt(pagerot);
	}

	PDFPage(PDFDocument doc, PdfDictionary pageDict, PageInfoSource pageInfo)
			throws PDFException {
		document = doc;
		this.m_PageDict = pageDict;

		// initialize resources
		PdfDictionary resources = (PdfDictionary) pageDict.get("Resources");//$NON-NLS-1$
		this.resources = new PageResources(pageInfo.getInheritedResources(), resources);

		PdfArray mediaBoxArray = (PdfArray) pageDict.get("MediaBox");//$NON-NLS-1$

		// A missing MediaBox is rebuilt from the inherited box as corner coordinates [left top
		// left+width top+height], for example [10 20 622 812]. It is written back into pageDict,
		// so the dictionary carries it from then on.
		if (mediaBoxArray == null) {
			mediaBoxArray = new PdfArray();
			if (pageInfo.getMediaBox() != null) {
				mediaBoxArray.add(new PdfReal(pageInfo.getMediaBox().left));
				mediaBoxArray.add(new PdfReal(pageInfo.getMediaBox().top));
				mediaBoxArray.add(new PdfReal(pageInfo.getMediaBox().left
						+ pageInfo.getMediaBox().width()));
				mediaBoxArray.add(new PdfReal(pageInfo.getMediaBox().top
						+ pageInfo.getMediaBox().height()));
			} else {
				// 612 by 792 is used only when neither the page nor pageInfo supplies a media box.
				mediaBoxArray = PdfNumbers.toArray(0, 0, 612, 792);
			}
			pageDict.put("MediaBox", mediaBoxArray);//$NON-NLS-1$
		}

		mediaBox = PdfNumbers.toRect(mediaBoxArray);

		PdfArray cropBoxArray = (PdfArray) pageDict.get("CropBox");//$NON-NLS-1$

		// The crop box comes from the page's own CropBox, then from the inherited one, then from a
		// copy of the media box.
		if (cropBoxArray != null) {
			cropBox = PdfNumbers.toRect(cropBoxArray);
		} else if (pageInfo.getCropBox() != null) {
			cropBox = new RectF(pageInfo.getCropBox());
		} else {
			cropBox = new RectF(mediaBox);
		}

		// A CropBox value can be larger than a MediaBox.
		// Intersect the two to get defined page
		// bounds.
		cropBox.intersect(mediaBox);

		// initialize PageRotation
		PdfObject pagerot = pageDict.get("Rotate");//$NON-NLS-1$
		pageRotation = PageRotation.toInt(pagerot);

		// A Rotate entry on the page wins. Otherwise the inherited rotation replaces the value
		// toInt gave for a missing entry.
		if (pageDict.get("Rotate") == null && pageInfo != null)//$NON-NLS-1$
			pageRotation = pageInfo.getRotation();
	}

	private final void drawWatermark(Canvas canvas) {
		// Do not draw the watermark on page variants.
		if (this instanceof PageVariant)
			return;

		// Canvas.restore throws when nothing has been saved. That case is ignored here.
		try {
			// Always remove any clip rect before drawing the watermark
			canvas.restore();
		} catch (Throwable t) {
		}

		// Sizes scale against a 612x792 reference. A 1224x792 crop box gives xResScale 2,
		// yResScale 1, and a font size of 144.
		double xResScale = cropBox.width() / 612f;
		double yResScale = cropBox.height() / 792f;

		double resScale = Math.max(xResScale, yResScale);

		float qfFontSize = (float) (72f * resScale);
		RectF qfBounds = WatermarkFont.deriveFont(qfFontSize).getStringBounds(
				"Example Vendor"); //$NON-NLS-1$

		// sqrt(w*w/2) equals w/√2, so this is the text box's extent along either axis after a 45°
		// turn. For w=400 and h=100 it is 282.8 + 70.7 = 353.6.
		double boundDiag = Math.sqrt(qfBounds.width() * qfBounds.width() / 2)
				+ Math.sqrt(qfBounds.height() * qfBounds.height() / 2);

		double qfX = (cropBox.width() - boundDiag) / 2
				+ Math.sqrt(qfBounds.height() * qfBounds.height() / 2);
		double qfY = ((cropBox.height() - (boundDiag)) / 2)
				+ 10 * yResScale + cropBox.top;

		// The save and restore confine the 45° rotation to the large text, so the footer line is
		// drawn unrotated.
		canvas.save();
		Matrix at = new Matrix();
		at.preRotate((float) (45f));
		at.postTranslate((float) (qfX - 10 * xResScale + cropBox.left),
				(float) (qfY));

		canvas.concat(at);

		GraphicsState gs = new GraphicsState(false);
		gs.getFillPaint().setColor(Color.argb(127, 216, 216, 216));
		helveticaFont.withSize(qfFontSize).drawText(
				"Example Vendor".toCharArray(), canvas, gs); //$NON-NLS-1$

		canvas.restore();

		float rdmFontSize = (float) (12f * Math.max(xResScale, yResScale));
		gs.getFillPaint().setColor(Color.rgb(0, 43, 165));
		RectF rdmBounds = WatermarkFont.deriveFont(rdmFontSize).getStringBounds(
				"Example Vendor - For Evaluation Only - http://www.vendor.example"); //$NON-NLS-1$

		double rdmX = (cropBox.width() - rdmBounds.width()) / 2
				+ cropBox.left;
		double rdmY = cropBox.bottom - 20 * yResScale;

		// This translation is not saved. paintPage's restoreToCount, or the recorder's finish,
		// ends it.
		canvas.translate((float) rdmX, (float) rdmY);

		helveticaFont.withSize(rdmFontSize).drawText(
				"Example Vendor - For Evaluation Only - http://www.vendor.example" //$NON-NLS-1$
						.toCharArray(), canvas, gs);
	}

	/**
	 * Draws the annotations on the page to a canvas.
	 * 
	 * @param canvas
	 *            the canvas to draw to.
	 * @param drawWidgetsOnly
	 *            ignored.
	 * @param printOnly
	 *            ignored.
	 * @param drawHidden
	 *            ignored.
	 */
	private void drawAnnotations(Canvas canvas, boolean drawWidgetsOnly,
			boolean printOnly, boolean drawHidden) throws PDFException {
		Vector annots = getAnnotations();

		if (annots == null)
			return;

		// Rounding up makes the clip cover a fractional page edge, so 595.3 becomes 596.
		float clipWidth = (float) Math.ceil(getDisplayWidth());
		float clipHeight = (float) Math.ceil(getDisplayHeight());

		canvas.clipRect(0, 0, (int) clipWidth, (int) clipHeight);

		// Rotation and crop translation match paintPage, but no y-flip is applied here.
		if (getPageRotation() != 0) {
			ResourceNameResolver rt = PageRotation.forSize(
					getPageRotation(), cropBox.width(), cropBox.height());
			canvas.concat(rt.matrix);
		}

		// Translate to crop bounds
		canvas.translate(-getDisplayX(), -getDisplayY());

		// Walk through the annotation list, saving and restoring the canvas
		// state for each annotation.
		for (int j = 0; j < annots.size(); j++) {
			AnnotationBase annot = (AnnotationBase) annots.get(j);

			// Each annotation gets its own save, so its translation and clipping never carry over
			// to the next one.
			int saveCount = canvas.save();
			RectF rect = annot.getRectangle();
			canvas.translate(rect.left, rect.top);
			annot.paint(canvas, false);
			canvas.restoreToCount(saveCount);
		}
	}

	private void fireEvent(DocumentEvent e) {
		if (eventsEnabled) {
			document.fireDocumentEvent(e);
		}
	}

	/**
	 * Detaches an annotation on a {@link PDFPage page}.
	 * 
	 * @param annot
	 *            the annotation to detach.
	 */
	private void detachAnnotation(Annotation annot) throws PDFException {
		AnnotationBase annotAnnot = (AnnotationBase) annot;

		getAnnotations();
		// Lookup uses the cache. An annotation not loaded for this page is rejected before
		// anything is changed.
		if (annotationCache.indexOf(annot) < 0)
			throw new PDFException("Invalid annotation reference");//$NON-NLS-1$

		removeFromAnnots(annotAnnot);
		annotationCache.remove(annot);

		// remove the replies that carry a state model
		if (annotAnnot.getReplyMap() != null) {
			// Each reply carrying a state model goes through removeAnnotation. It must itself be
			// in the cache or this throws, and its event fires before the event for this
			// annotation.
			Iterator<String> it = annotAnnot.getReplyMap().keySet()
					.iterator();

			while (it.hasNext()) {
				String key = it.next();

				Vector replies = annotAnnot.getReplies(key);

				for (int j = 0; j < replies.size(); j++) {
					AnnotationBase reply = (AnnotationBase) replies
							.get(j);

					if (reply instanceof StateAnnotation && ((StateAnnotation) reply).getStateModel() != null) {
						removeAnnotation(reply);
					}
				}
			}
		}

		DocumentEvent evt = new DocumentEvent(document,
				10, getPageIndex(), annot);
		fireEvent(evt);
	}

	private void removeFromAnnots(AnnotationBase annot) throws PDFException {
		PdfArray annots = (PdfArray) m_PageDict.get("Annots"); //$NON-NLS-1$
		if (annots == null)
			throw new PDFException("Inconsistent annotation state.");//$NON-NLS-1$

		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary dict = (PdfDictionary) annots.get(i);
			// Dictionaries are matched by identity, and only the first match is removed. A missing
			// array or entry throws.
			if (dict == annot.getDictionary()) {
				annots.remove(i);
				return;
			}
		}

		throw new PDFException("Inconsistent annotation state.");//$NON-NLS-1$
	}

	private void setEventsEnabled(boolean eventsEnabled) {
		this.eventsEnabled = eventsEnabled;
	}

	private boolean isEditableSubtype(PdfObject subtype) {
		if (!(subtype instanceof PdfName))
			return false;

		String subtypeStr = ((PdfName) subtype).toString();
		// Null and non-name subtypes are not editable. Every subtype except these four, including
		// unknown ones, counts as editable.
		if (subtypeStr.equals("Widget") || subtypeStr.equals("FileAttachment") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
				|| subtypeStr.equals("Popup") || subtypeStr.equals("Link")) //$NON-NLS-1$//$NON-NLS-2$
			return false;

		return true;
	}

	private void removeEmptyAnnots() throws PDFException {
		PdfObject annobj = m_PageDict.get("Annots"); //$NON-NLS-1$
		if (annobj instanceof PdfArray) {
			PdfArray annots = (PdfArray) annobj;
			// Dropping the empty array makes hasAnnotations report false.
			if (annots.size() == 0)
				m_PageDict.remove("Annots"); //$NON-NLS-1$
		}
	}

	// Creates the PageContentWriter lazily; its transform depends on the page
	// rotation.
	private PageContentWriter getContentWriter() throws PDFException {
		// The writer is created once and appended to Contents. Later rotation changes do not
		// rebuild it.
		if (contentWriter == null) {
			PdfArray contents = getContentsArray();

			// Prepare the first and last content streams
			// for appended content.
			if (contents.size() > 0) {
				((PdfStream) contents.get(0)).beginWrap();
				((PdfStream) contents.get(contents.size() - 1)).endWrap();
			}

			// Puts (0,0) at the top left
			Matrix pageFlip = new Matrix();
			// The matrix [1 0 0 -1 left bottom] makes y' = bottom - y, so written coordinates
			// start at the top left. With a crop box of 0,0,612,792, y=0 maps to 792 and y=792
			// maps to 0.
			pageFlip.setValues(MatrixHelper.affineValues(1, 0, 0, -1,
					cropBox.left, cropBox.bottom));
			if (pageRotation != 0) {
				pageFlip.preRotate(-pageRotation);

				Matrix flip = new Matrix();
				flip.setRotate(pageRotation);

				// Rotating the (width, height) corner shows which side the rotated page lands on.
				// For 90° on a 612x792 crop box, (612, 792) maps to (-792, 612), so the writer is
				// shifted by -792 in x.
				float[] pts = { cropBox.width(), cropBox.height() };
				flip.mapPoints(pts);

				PointF rotatedDim = new PointF(pts[0], pts[1]);

				if (rotatedDim.x < 0)
					pageFlip.preTranslate(rotatedDim.x, 0);

				if (rotatedDim.y < 0)
					pageFlip.preTranslate(0, rotatedDim.y);

			}
			contentWriter = new PageContentWriter(pageFlip, this);
			contents.addIndirect(contentWriter);
		}
		return contentWriter;
	}

	private PdfArray getContentsArray() throws PDFException {
		PdfObject contents = m_PageDict.get("Contents"); //$NON-NLS-1$

		if (contents instanceof PdfArray) {
			return (PdfArray) contents;
		}

		// The reference is wrapped rather than the stream, so the stream keeps its indirect
		// object.
		if (contents instanceof PdfStream) {
			// PDF spec allows PDFs contain PdfStream objects instead of a PdfArray.
			PdfObjectRef ref = m_PageDict
					.getReference("Contents"); //$NON-NLS-1$
			PdfArray array = new PdfArray();
			array.add(ref);
			m_PageDict.put("Contents", array); //$NON-NLS-1$

			return array;
		}

		// Any value other than an array or stream is dropped, and the page is given an empty
		// array.
		PdfArray array;
		if (contents == null) {
			array = new PdfArray();
		} else {
			// PDF contains some other element instead of a PdfStream or PdfArray;
			// replace it with an empty array
			array = new PdfArray();
		}
		m_PageDict.put("Contents", array); //$NON-NLS-1$

		return array;
	}

	private Vector<Annotation> loadAnnotations()
			throws PDFException {
		// Loading can create an AcroForm or fields, which marks the document modified. The earlier
		// flag is restored at the end so that merely reading annotations leaves it unchanged.
		boolean wasModified = document.isDocumentModified();
		Vector<Annotation> annots = new Vector<Annotation>();
		AcroFormImpl acroForm = document.getExistingAcroForm();
		PdfObject annobj = m_PageDict.get("Annots"); //$NON-NLS-1$

		if (annobj == null || !(annobj instanceof PdfArray))
			return annots;

		PdfArray annotArray = (PdfArray) annobj;
		LayerContext lc = new LayerContext(document.getLayerManager());

		HashMap<PdfDictionary, AnnotationBase> dictMap = new HashMap<PdfDictionary, AnnotationBase>();
		HashMap<AnnotationBase, PdfDictionary> annotDictMap = new HashMap<AnnotationBase, PdfDictionary>();

		for (int index = 0; index < annotArray.size(); index++) {
			try {
				PdfDictionary dict = (PdfDictionary) annotArray.get(index);

				if (dict == null)
					continue;

				PdfName subtype = (PdfName) dict.lookup("Subtype"); //$NON-NLS-1$

				// When create yields null, a Widget subtype is resolved through the form's fields.
				// Any other null result is only logged.
				AnnotationBase annotation = AnnotationBase.create(dict, true, lc,
						document.getDestinations(), getFlipOffset());

				if (annotation != null) {
					annots.add(annotation);
					annotDictMap.put(annotation, dict);
					dictMap.put(dict, annotation);
				} else if (subtype != null && subtype.equalsName("Widget")) { //$NON-NLS-1$
					if (acroForm == null)
						acroForm = document.createAcroForm();

					Vector fields = acroForm.getFields();

					// handle widget annotation
					PdfObjectRef widgetRef = annotArray
							.getReference(index);
					WidgetAnnotation widget = null;

					// The widget is matched by the object and generation numbers of this Annots
					// entry's reference.
					for (int l = 0; widget == null && l < fields.size(); l++) {
						widget = FieldImpl.findWidget((FieldImpl) fields.get(l),
								widgetRef.getObjectNumber(), widgetRef.getGenerationNumber());
					}

					// If no field owns the widget, a field is built from the annotation itself and
					// its first widget is used.
					if (widget == null) {
						if (Log.isDebug())
							System.out.println("Widget " + index //$NON-NLS-1$
									+ " not found in acroform field, Will create a Field and Widget from Annotation"); //$NON-NLS-1$

						FieldImpl field = acroForm
								.createField(acroForm.getFieldArray(),
										annotArray.getReference(index), lc,
										document.getDestinations());

						if (field != null && field.getWidgets().size() > 0) {
							widget = (WidgetAnnotation) field.getWidgets()
									.get(0);
						} else if (Log.isDebug()) {
							System.out.println("Couldn't create Widget " + index); //$NON-NLS-1$
						}
					}

					if (widget != null) {
						widget.setFlipOffset(getFlipOffset());

						annots.add(widget);
					}
				} else {
					Log.error("Couldn't add annotation index " + index + " in PDFPage.getAnnotations "); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (PDFException e) {
				if (Log.isDebug())
					e.printStackTrace();

				// continue with next iteration
				continue;
			}
		}

		// Replies are linked in a second pass, so a parent is found in dictMap whether it comes
		// before or after its reply in Annots.
		for (int index = 0; index < annots.size(); index++) {
			AnnotationBase annot = (AnnotationBase) annots.get(index);

			// attach replies to the annotation they answer, following the IRT chain
			if (annot.isReply()
					&& annot instanceof StateAnnotation) {
				PdfDictionary annotDict = annotDictMap
						.get(annot);
				PdfDictionary parent = annotDict;

				// This walks up the IRT chain and stops at the first ancestor that has no IRT or
				// no StateModel, or whose IRT points to itself. The reply is attached to that
				// ancestor.
				do {
					parent = (PdfDictionary) parent.get("IRT"); //$NON-NLS-1$
					if (parent.get("IRT") == null || parent.get("StateModel") == null) //$NON-NLS-1$ //$NON-NLS-2$
						break;

					if (parent == parent.get("IRT")) //$NON-NLS-1$
						break;
				} while (true);

				AnnotationBase parentAnnot = dictMap
						.get(parent);

				// A reply whose ancestor is not an annotation built on this page stays unattached.
				// Widgets resolved through the form never enter dictMap.
				if (parentAnnot != null)
					parentAnnot.addReply(((StateAnnotation) annot).getStateModel(),
							annot);
			}
		}

		document.getObjectStore().setModified(wasModified);

		return annots;
	}

	/**
	 * Adds the annotation to the page and fires a document event.
	 * 
	 * @param annot
	 *            the annotation to add.
	 */
	public void addAnnotation(final Annotation annot)
			throws PDFException {
		attachAnnotation(annot, true);
	}

	/**
	 * Adds a signature field to the page and returns it.
	 * @param fieldName The name of the signature field.
	 * @param r The bounds of the signature field on the page.
	 * @return The signature field added.
	 */
	public SignatureField addSignatureField(String fieldName, RectF r) throws PDFException {
		AcroFormImpl form = (AcroFormImpl) document.getAcroForm();
		if (form == null)
			form = document.createAcroForm();

		SignatureFieldImpl field = SignatureFieldImpl.create(form, null, fieldName, r, getFlipOffset(), getPageRotation());
		form.addField(document.getObjectStore(), document.getCatalog(), field);
		if (field.getWidgets() != null && field.getWidgets().size() > 0){
			WidgetAnnotation newWidget = (WidgetAnnotation)field.getWidgets().get(0);
			newWidget.setRectangle(r);
			attachAnnotation(newWidget, true);
		}
		return field;
	}

	float getFlipOffset()
	{
		// top + height equals the media box's bottom field, and flips use y' = offset - y.
		// MediaBox [0 10 612 802] gives 802.
		return mediaBox.height() + mediaBox.top;
	}
	
	/**
	 * Adds the annotation to the page dictionary and the annotation cache.
	 * 
	 * @param annotation
	 *            the annotation to add.
	 * @param fireEvent
	 *            whether a document event should be fired.
	 * @throws PDFException
	 */
	void attachAnnotation(Annotation annotation, boolean fireEvent)
			throws PDFException {
		AnnotationBase annot = (AnnotationBase) annotation;

		// Without a permissions object any change is allowed. An entered owner password also
		// bypasses the check.
		PDFPermissions perms = document.getPermissions();
		if (perms != null && !perms.ownerPasswordEntered()
				&& !perms.isModifyAnnotsAllowed())
			throw new PDFPermissionException(
					"This document does not allow modification of annotations."); //$NON-NLS-1$

		PdfDictionary annotDict = annot.getDictionary();

		if (annotDict == null)
			throw new PDFException("Error adding annotations - null dictionary"); //$NON-NLS-1$


		// The cache must be loaded before the new dictionary goes into Annots. Loading afterwards
		// would read the new entry from the array and then add the same annotation a second time
		// below.
		getAnnotations();

		PdfArray annotationDictionaries;
		PdfObject entry = m_PageDict.get("Annots"); //$NON-NLS-1$

		if (entry != null && entry instanceof PdfArray)
			annotationDictionaries = (PdfArray) entry;
		else {
			annotationDictionaries = new PdfArray();
			m_PageDict.put("Annots", annotationDictionaries); //$NON-NLS-1$
		}

		// Attach the popup annotation before attaching the annot.
		PdfDictionary popup = (PdfDictionary) annotDict.get("Popup"); //$NON-NLS-1$
		if (popup != null) {
			popup.remove("Parent");//$NON-NLS-1$
			annotationDictionaries.addIndirect(popup);
		}

		PdfObjectRef annotRef = annotationDictionaries.addIndirect(annotDict);
		annotDict.setEntry("P", m_PageDict); //$NON-NLS-1$

		if (popup != null) {
			popup.put("Parent", annotRef); //$NON-NLS-1$
		}

		annotationCache.add(annotation);

		// The flip offset is applied only after the dictionary is in Annots and in the cache.
		annot.applyFlipOffset(getFlipOffset());

		if (fireEvent) {
			fireEvent(new DocumentEvent(document,
					8, getPageIndex(), annotation));
		}
	}

	/*
	 * Loads the annotations if needed and passes the alternate resources to
	 * each of them.
	 */
	void prepareForSave(PdfDictionary altResources)
			throws PDFException {
		if (annotationCache == null) {
			annotationCache = loadAnnotations();
		}

		if (annotationCache != null) {
			for (int i = 0; i < annotationCache.size(); i++) {
				AnnotationBase cur = (AnnotationBase) annotationCache
						.get(i);

				cur.setAltResources(altResources);
				cur.attach(getDocument(), false);
			}
		}
	}

	final void addDemoWatermark(PdfObjectRef helvRef) throws PDFException {
		String helvID = resources.addFont(m_PageDict, helvRef);

		double xResScale = cropBox.width() / 612f;
		double yResScale = cropBox.height() / 792f;

		double resScale = Math.max(xResScale, yResScale);

		double qfFontSize = 72f * resScale;
		RectF qfBounds = WatermarkFont.deriveFont((float) qfFontSize)
				.getStringBounds("Example Vendor"); //$NON-NLS-1$

		double boundDiag = Math.sqrt(qfBounds.width() * qfBounds.width() / 2)
				+ Math.sqrt(qfBounds.height() * qfBounds.height() / 2);

		double qfX = (cropBox.width() - boundDiag) / 2
				+ Math.sqrt(qfBounds.height() * qfBounds.height() / 2);
		double qfY = ((cropBox.height() - (boundDiag)) / 2)
				+ 10 * yResScale +  cropBox.top;

		StringBuffer cbuff = new StringBuffer();

		// Half alpha with Multiply blending. useExtGState also gives the page a transparency
		// group.
		String egsID = useExtGState(0.50, 0.50, "Multiply"); //$NON-NLS-1$

		cbuff.append("/").append(egsID).append(" gs\n"); //$NON-NLS-1$ //$NON-NLS-2$

		// 0.707 is cos 45° and sin 45°, matching the 45° turn used in drawWatermark.
		cbuff.append(
				"BT\n" + "0.707 0.707 -0.707 0.707" + " " + (float) (qfX - 10 * xResScale + cropBox.left) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ (float) qfY + " Tm\n").append("0 0 Td\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("0.85 0.85 0.85 rg\n").append("/" + helvID + " " + qfFontSize + " Tf\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append("(" + "Example Vendor" + ") Tj\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append("ET\n"); //$NON-NLS-1$

		double rdmFontSize = 12f * Math.max(xResScale, yResScale);
		RectF rdmBounds = WatermarkFont.deriveFont((float) rdmFontSize)
				.getStringBounds("Example Vendor - For Evaluation Only - http://www.vendor.example"); //$NON-NLS-1$

		float rdmX = (cropBox.width() - rdmBounds.width()) / 2
				+ cropBox.left;
		double rdmY = cropBox.height() - 20 * yResScale + cropBox.top;

		cbuff.append(
				"BT\n" + "1 0 0 1" + " " + rdmX + " " + (float) rdmY + " Tm\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				.append("0 0 Td\n").append("0 0.17 0.65 rg\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("/" + helvID + " " + rdmFontSize + " Tf\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append("(" + "Example Vendor - For Evaluation Only - http://www.vendor.example" + ") Tj\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.append("ET\n"); //$NON-NLS-1$

		PageContentWriter contentWriter = getContentWriter();

		// The text is wrapped in marked content tagged with watermarkName, written as "/name BMC"
		// ... "EMC".
		PdfName.write(contentWriter, watermarkName);
		contentWriter.writeText(" "); //$NON-NLS-1$
		contentWriter.writeText("BMC\n"); //$NON-NLS-1$
		contentWriter.beginWrap();
		contentWriter.writeBytes(cbuff.toString().getBytes());
		contentWriter.endWrap();
		contentWriter.writeText("EMC\n"); //$NON-NLS-1$
	}

	/**
	 * Flattens the printable, visible form field widgets on the page to the
	 * page contents. All widgets are removed from the page, whether flattened
	 * or not.
	 * 
	 * @param includeReplies
	 *            Set to <b>true</b> to also flatten
	 *            {@link OptionalWidgetAnnotation} widgets.
	 * @param includeHiddenAndNonPrintable
	 *            Set to <b>true</b> to also flatten widgets that are not
	 *            printable. Hidden widgets are never flattened.
	 */
	void flattenFields(boolean includeReplies,
			boolean includeHiddenAndNonPrintable) throws PDFException {
		// Try to flatten any printable annotations on the page.
		Vector<Annotation> annots = getAnnotations();
		// getAnnotations returns a copy, so detachAnnotation can shrink the cache while this loop
		// keeps walking the snapshot by index. Every widget is detached, whether or not it was
		// flattened.
		for (int j = 0; j < annots.size(); j++) {
			AnnotationBase curAnnot = (AnnotationBase) annots
					.get(j);

			if (curAnnot instanceof WidgetAnnotation) {
				if (!(curAnnot instanceof OptionalWidgetAnnotation) || includeReplies) {
					// If the Printable bit for this annotation is not set,
					// we won't flatten it unless the client specifically
					// requested to flatten all annotations.
					if (curAnnot.isPrintable() || includeHiddenAndNonPrintable) {
						if (!curAnnot.isHidden())
							curAnnot.flatten(getDocument(), getPageDict(),
									resources, getContentWriter());
					}
				}

				// we need to remove the annotation even if it is not printable to prevent
				// multiple instances of it rendered for the same annotation reference
				detachAnnotation(curAnnot);
			}
		}

		// Remove the Annots key if it has become empty.
		removeEmptyAnnots();
	}

	/**
	 * Returns a transformed point using internal cropbox coordinates.
	 */
	public PointF convPoint(float x, float y) {
		// Maps display coordinates back into crop-box space by undoing the rotation and then
		// adding the crop offset.
		ResourceNameResolver pr = PageRotation.forRect(
				-getPageRotation(), cropBox);

		pr.matrix.postTranslate(getDisplayX(),
				getDisplayY());

		float[] pts = { x, y };
		pr.matrix.mapPoints(pts);

		return new PointF(pts[0], pts[1]);
	}

	/**
	 * Returns a transformed rectangle using internal cropbox coordinates.
	 */
	public RectF convRect(RectF r) {
		ResourceNameResolver pr = PageRotation.forRect(
				-getPageRotation(), cropBox);

		pr.matrix.postTranslate(getDisplayX(),
				getDisplayY());

		RectF tr = new RectF();
		pr.matrix.mapRect(tr, r);

		return tr;
	}

	/**
	 * This method returns a canvas that affords drawing onto the content of the
	 * PDF page.
	 * 
	 * <p>
	 * Images can be registered on the page with
	 * {@link #useImage(Bitmap, ImageParam)}.
	 * 
	 * @return A content canvas to paint to. Content written to the canvas is
	 *         added to the page's content streams.
	 * 
	 * @throws PDFException
	 *             If there are stream or dictionary access issues.
	 */
	public PDFCanvas createCanvas() throws PDFException {
		// Every canvas writes through the same single content writer.
		return new PDFCanvas(this, getContentWriter());
	}

	void clearAnnotationCache() {
		annotationCache = null;
	}

	/**
	 * Deletes all the annotations on the page.
	 */
	public void deleteAnnotations() throws PDFException {
		int deleted = 0;

		getAnnotations();

		// One event covers the whole deletion and fires only if something was removed. An emptied
		// Annots array is left in place.
		while (annotationCache.size() > 0) {
			AnnotationBase annot = (AnnotationBase) annotationCache
					.get(0);

			removeFromAnnots(annot);
			annotationCache.remove(0);
			++deleted;
		}

		if (deleted > 0) {
			DocumentEvent evt = new DocumentEvent(document,
					9, document
							.indexOfPage(this));

			fireEvent(evt);
		}
	}

	PageResources getPageResources() {
		return resources;
	}

	/**
	 * Searches the page for the specified string. Returns an array of
	 * {@link TextPosition} objects indicating the location of the string on the
	 * page.
	 * 
	 * <p>
	 * The search string is converted to lower case, and the search is
	 * performed in the content text only - it does not search in optional
	 * descriptions of graphics which may be associated with the page.
	 * 
	 * @param str
	 *            the string to locate in this page.
	 * @return a list of {@link TextPosition} objects representing the
	 *         occurrences of <b>str</b> on the page.
	 */
	public List<TextPosition> findTextOccurrences(String str) {
		Vector<TextChunk> chunks = getTextElements();
		Vector<TextPosition> res = new Vector<TextPosition>();

		if (chunks == null)
			return res;

		// str must be non-null. Only the query is lower-cased here.
		str = str.toLowerCase();

		for (TextChunk c : chunks)
			res.addAll(c.findOccurrences(str, getPageIndex()));

		return res;
	}

	/**
	 * Searches the page for the specified string. Returns an array of
	 * {@link TextPosition} objects indicating the location of the string on the
	 * page. These objects are enriched with preceding and following context of
	 * the text position.
	 * 
	 * <p>
	 * The search string is converted to lower case, and the search is performed in the content text only -
	 * it does not search in optional descriptions of graphics which may be associated with the page.
	 * 
	 * @param str
	 *            The string to locate in this page.
	 * @return a list of {@link TextPositionWithContext} objects representing the
	 *         occurrences of <b>str</b> on the page.
	 */
	public List<TextPositionWithContext> findTextOccurrencesWithContext(String str) {
		Vector<TextChunk> chunks = getTextElements();
		Vector<TextPositionWithContext> res = new Vector<TextPositionWithContext>();

		if (chunks == null)
			return res;

		str = str.toLowerCase();

		for (TextChunk c : chunks)
			res.addAll(c.findOccurrencesWithContext(str, getPageIndex()));

		return res;
	}

	/**
	 * Flattens the annotations on the page, other than form field widgets, to
	 * the page contents. Flattened annotations are removed from the page.
	 * 
	 * @param includeHidden
	 *            Set to <b>true</b> to also flatten annotations that are not
	 *            printable.
	 */
	public void flattenAnnotations(boolean includeHidden) throws PDFException {
		Vector<Annotation> annots = getAnnotations();
		for (int j = 0; j < annots.size(); j++) {
			AnnotationBase curAnnot = (AnnotationBase) annots
					.get(j);

			// Widgets and persistent or retained annotations are never flattened here.
			// Non-printable ones stay attached unless includeHidden is set.
			if (!(curAnnot instanceof WidgetAnnotation) && !(curAnnot instanceof PersistentAnnotation) && !(curAnnot instanceof RetainedAnnotation)) {
				if (curAnnot.isPrintable() || includeHidden) {
					curAnnot.flatten(getDocument(), getPageDict(),
							resources, getContentWriter());

					detachAnnotation(curAnnot);
				}
			}
		}

		removeEmptyAnnots();
	}

	public Vector<Annotation> getAnnotations()
			throws PDFException {
		// Loading is guarded by this page's lock. The copy returned is shallow: callers may
		// iterate while the cache changes, but the annotation objects themselves are shared.
		synchronized (this) {
			if (annotationCache == null)
				annotationCache = loadAnnotations();
		}

		return (Vector<Annotation>) annotationCache.clone();
	}

	/**
	 * Returns a copy of the page in Bitmap format, at 72 dpi.
	 * 
	 * @return a copy of the page in Bitmap format.
	 */
	public Bitmap getBitmap() throws PDFException {
		// The rotated size can have negative components, hence abs. The int cast truncates, so
		// 612.9 becomes 612.
		ResourceNameResolver pr = PageRotation.forScale(
				getPageRotation(), 1f, getDisplayWidth(), getDisplayHeight());

		return getBitmap((int) Math.abs(pr.size.x),
				(int) Math.abs(pr.size.y), false);
	}

	/**
	 * Returns a copy of the page in Bitmap format, drawn to the given rectangle
	 * of the specified width and height.
	 * 
	 * @param width
	 *            the requested width of the bitmap
	 * @param height
	 *            the requested height of the bitmap
	 * @param printAnnotations
	 *            whether the annotations should be drawn as well
	 * 
	 * @return a copy of the page in Bitmap format.
	 */

	public Bitmap getBitmap(int width, int height, boolean printAnnotations)
			throws PDFException {
		Bitmap img = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(img);
		// scale the graphics context to accommodate the requested width, height
		float zoomFactor = Math.min(width / getDisplayWidth(), height
				/ getDisplayHeight());
		canvas.scale(zoomFactor, zoomFactor);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, getDisplayWidth(), getDisplayHeight(), p);

		// paint the page to the graphics context
		int saveCount = canvas.save();
		paintPage(canvas);
		canvas.restoreToCount(saveCount);

		if (printAnnotations)
			drawAnnotations(canvas, false, true, true);

		return img;
	}

	/**
	 * Provides access to the content stream for this page. This is the raw data
	 * that makes up the content of this page.
	 * 
	 * <p>
	 * This method is useful if text extraction or page rendering is required
	 * without using a document viewer.
	 */
	public ContentStream getContentStream() throws PDFException {
		PdfObject contents = m_PageDict.get("Contents"); //$NON-NLS-1$

		if (contents instanceof PdfArray) {
			PdfArray contentArray = (PdfArray) contents;
			// An empty array returns null, the same as having no contents.
			if (contentArray.size() > 0) {
				Vector v = new Vector();
				for (int i = 0; i < contentArray.size(); i++)
					v
							.addElement(
									contentArray.get(i));

				ContentStreamSource css = new ContentStreamSource(v);
				return new ContentStream(css);
			} else {
				return null;
			}
		} else if (contents instanceof PdfStream) {
			PdfStream dataStream = (PdfStream) contents;
			return new ContentStream(dataStream.getStreamData());
		} else
			return null;
	}

	/**
	 * Returns the bounds of the cropping rectangle for the page, expressed in
	 * paper points at 72 dpi.
	 * 
	 * <p>
	 * By default, the cropping rectangle will be identical to the
	 * {@link #getMediaBox() media box}.
	 */
	public RectF getCropBox() {
		return cropBox;
	}

	/**
	 * Returns the height of the scaled page, expressed in paper points at 72
	 * dpi.
	 * 
	 * <p>
	 * The display height is the height of the crop box rectangle, based upon
	 * the current page rotation setting.
	 */
	public float getDisplayHeight() {
		int rot = getPageRotation();
		// Any rotation not divisible by 180 swaps width and height. -90 % 180 is -90, so negative
		// quarter turns swap as well.
		if (rot % 180 != 0)
			return cropBox.width();
		else
			return cropBox.height();
	}

	/**
	 * Returns the width of the scaled page, expressed in paper points at 72 dpi.
	 * 
	 * <p>
	 * The display width is the width of the crop box rectangle, based upon
	 * the current page rotation setting.
	 */
	public float getDisplayWidth() {
		int rot = getPageRotation();
		if (rot % 180 != 0)
			return cropBox.height();
		else
			return cropBox.width();
	}

	/**
	 * Returns the horizontal position of the scaled page, expressed in paper
	 * points at 72 dpi.
	 */
	public float getDisplayX() {
		return cropBox.left;
	}

	/**
	 * Returns the vertical position of the scaled page, in paper
	 * points at 72 dpi.
	 * <p>
	 * This value may be used to position the scaled page at the video display
	 * origin while scrolling over the paper sheet.
	 */
	public float getDisplayY() {
		// This is the gap between the bottom fields of the media box and the crop box. For values
		// 792 and 756 it returns 36.
		return mediaBox.bottom - cropBox.bottom;
	}

	/**
	 * Returns the document that contains this page.
	 */
	public PDFDocument getDocument() {
		return document;
	}

	/**
	 * Returns a content picture for the page.
	 * 
	 * <p>
	 * A content picture records all the graphics commands on the page as
	 * Android graphics drawing instructions.
	 * 
	 * @return a content picture for the page.
	 */
	public IPicture getIPicture()
			throws PDFException {
		Vector streams = new Vector();
		PdfObject contents = m_PageDict.get("Contents"); //$NON-NLS-1$
		if (contents instanceof PdfArray) {
			PdfArray contentArray = (PdfArray) contents;
			for (int i = 0; i < contentArray.size(); i++)
				streams
						.addElement(
								contentArray.get(i));
		} else if (contents instanceof PdfStream)
			streams.addElement(contents);
		LayerContext lc = new LayerContext(document.getLayerManager());
		RecordedPicture recorder;

		int width = (int) Math.ceil(getDisplayWidth());
		int height = (int) Math.ceil(getDisplayHeight());
		recorder = new RecordedPicture(width,
				height);

		// Clip to the display bounds.
		recorder.setClip(0, 0, width, height);
		
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		
		// The background is painted first. The watermark in evaluation mode is drawn after the
		// content, so it sits on top.
		recorder.canvas.drawRect(new RectF(0, 0, width, height), p);
		
		// If the page has a non-zero rotation
		// then transform all graphics
		// commands using the appropriate page
		// rotation.
		if (getPageRotation() != 0) {
			ResourceNameResolver pr = PageRotation.forSize(
					getPageRotation(), cropBox.width(), cropBox.height());
			recorder.concat(pr.matrix);
		}
		recorder.translate(-getDisplayX(), -getDisplayY());

		Matrix m = new Matrix();
		m.setValues(MatrixHelper.affineValues(1, 0, 0, -1, 0, getFlipOffset()));
		recorder.concat(m);

		PictureRenderer renderer = new PictureRenderer(resources, lc, recorder);

		renderer.process(new ContentStream(new ContentStreamSource(streams)));

		if (Log.isEvaluation())
			drawWatermark(recorder.canvas);

		recorder.finish();

		return recorder;
	}

	/**
	 * Returns the value of the PDF Media Box for this page.
	 * 
	 * <p>
	 * The Media Box defines the dimensions of the physical paper.
	 * 
	 * @return the value of the PDF Media Box for this page.
	 */
	public RectF getMediaBox() {
		return mediaBox;
	}

	/**
	 * Returns the PDF page dictionary.
	 * 
	 * The page dictionary contains page objects as defined in the PDF format
	 * reference.
	 * 
	 */
	public PdfDictionary getPageDict() {
		return m_PageDict;
	}

	/**
	 * Returns the page index for this page.
	 */
	public int getPageIndex() {
		return document.indexOfPage(this);
	}

	/**
	 * Returns the page rotation for this page in degrees.
	 */
	public int getPageRotation() {
		return pageRotation;
	}

	/**
	 * Returns the unrotated height of the page's media box, expressed in paper
	 * points at 72 dpi.
	 */
	public float getPaperHeight() {
		return mediaBox.height();
	}

	/**
	 * Returns the unrotated width of the page's media box, expressed in paper
	 * points at 72 dpi.
	 */
	public float getPaperWidth() {
		return mediaBox.width();
	}

	/**
	 * Returns lightweight representations of the editable annotations on this
	 * page.
	 * 
	 * @return the editable annotations of this page.
	 */
	public Vector<SlimAnnotation> getSlimAnnots() throws PDFException {
		Vector<SlimAnnotation> ret = new Vector<SlimAnnotation>();
		PdfObject annobj = m_PageDict.get("Annots");//$NON-NLS-1$

		if (annobj == null || !(annobj instanceof PdfArray))
			return ret;

		PdfArray annotArray = (PdfArray) annobj;
		LayerContext lc = new LayerContext(document.getLayerManager());

		for (int i = 0; i < annotArray.size(); i++) {
			PdfDictionary dict = (PdfDictionary) annotArray.get(i);

			if (dict == null)
				continue;

			PdfName subtype = (PdfName) dict.lookup("Subtype");

			if (!isEditableSubtype(subtype))
				continue;
			
			try {
				RectF rect = null;
				Picture pic = null;
				// The cache is used but never loaded here. When a cached annotation's dictionary
				// matches, its rectangle and picture are reused, and a later match overwrites an
				// earlier one.
				if(annotationCache != null)
					for (int j = 0; j < annotationCache.size(); j++)
						if(((AnnotationBase)annotationCache.get(j)).getDictionary().equals(dict)) {
							rect = ((AnnotationBase)annotationCache.get(j)).getRectangle();
							pic = ((AnnotationBase)annotationCache.get(j)).getDrawingPicture();
						}
				
				if(pic == null)
					ret.add(new SlimAnnotation(dict, lc, getFlipOffset(), resources, getPageIndex()));
				else
					ret.add(new SlimAnnotation(dict, rect, pic, getPageIndex()));
				
			} catch (PDFException x) {
				// Problem encountered, but continue with next annotation.
			}

		}

		return ret;
	}

	/**
	 * Returns the Tab name for this page as specified in the page dictionary.
	 * 
	 * @return the Tab name for this page as specified in the page dictionary.
	 */
	public String getTabbingOrder() {
		try {
			PdfObject val = m_PageDict.get("Tabs");

			if (val != null && val instanceof PdfName)
				return ((PdfName) val).getName();
		} catch (PDFException x) {
			Log.error(x);
		}

		return null;
	}

	public boolean hasAnnotations() {
		return m_PageDict.containsKey("Annots"); //$NON-NLS-1$
	}

	public boolean hasEditableAnnots() {
		// This stays false. The method returns true only from inside the loop, and unreadable
		// entries are skipped.
		try {
			PdfObject annots = m_PageDict.get("Annots");
			if (annots instanceof PdfArray) {
				PdfArray arr = (PdfArray) annots;
				for (int i = 0; i < arr.size(); i++) {
					try {
						PdfDictionary dict = (PdfDictionary) arr
								.get(i);
						if (dict != null && isEditableSubtype(dict.lookup("Subtype"))) {
							return true;
						}
					} catch (PDFException e) {
					}
				}

			}
		} catch (PDFException e) {
		}
		return false;
	}

	Vector<TextChunk> getTextElements() {
		Vector elements = new Vector();
		try {
			ContentStream stm = getContentStream();
			if (stm == null)
				return elements;
			// The rotation, crop translation and flip are composed in the same order paintPage
			// uses, so text positions share the painted page's coordinates.
			Matrix transform = new Matrix();
			if (getPageRotation() != 0) {
				ResourceNameResolver pr = PageRotation.forSize(
						getPageRotation(), cropBox.width(), cropBox.height());
				transform = pr.matrix;
			}
			transform.preTranslate(-getDisplayX(), -getDisplayY());
			
			Matrix m = new Matrix();
			m.setValues(MatrixHelper.affineValues(1, 0, 0, -1, 0, getFlipOffset()));
			
			transform.preConcat(m);
			
			LayerContext lc = new LayerContext(document.getLayerManager());
			TextExtractor engine = new TextExtractor(resources, lc, transform);
			engine.process(stm);
			elements = engine.getTextChunks();
			
			// Any exception returns what was gathered so far. That is an empty vector before
			// extraction finishes, or uncombined chunks if combining fails.
			elements = TextChunk.combine(elements, false);
		} catch (Exception x) {
		}
		return elements;
	}

	public Annotation intersectsAnnot(float x, float y) throws PDFException {
		Vector<Annotation> annots = getAnnotations();
		// Walking backwards returns the last-drawn, topmost annotation. State replies are never
		// hit.
		for (int j = annots.size() - 1; j >= 0; j--) {
			AnnotationBase tAnnot = (AnnotationBase) annots
					.get(j);

			if (tAnnot instanceof StateAnnotation)
				continue;

			if (tAnnot.contains(x, y))
				return tAnnot;
		}

		return null;
	}

	/**
	 * Paints the page to the supplied {@link Canvas}.
	 */
	public void paintPage(Canvas canvas)
			throws PDFException {

		ContentStream contents = getContentStream();

		// With no content the method returns before clipping, and the canvas is left untouched.
		if (contents == null) {
			// The page has no contents to paint.
			return;
		}

		canvas.clipRect(0, 0, (int) Math.ceil(getDisplayWidth()), (int) Math.ceil(getDisplayHeight()));

		if (getPageRotation() != 0) {
			ResourceNameResolver pr = PageRotation.forSize(
					getPageRotation(), cropBox.width(), cropBox.height());
			canvas.concat(pr.matrix);
		}

		// Translate to crop bounds
		canvas.translate(-getDisplayX(), -getDisplayY());

		// The transforms are applied to points in reverse order: flip first, then translate. With
		// media height 792 and a crop box whose bottom field is 756, PDF y=756 becomes 36 after
		// the flip and 0 after subtracting getDisplayY, so the crop edge lands at the canvas top.
		Matrix flip = new Matrix();
		flip.setValues(MatrixHelper.affineValues(1, 0, 0, -1, 0, getFlipOffset()));
		canvas.concat(flip);
		
		// The save comes after the clip and transforms, so only renderer and watermark state is
		// unwound. The clip, rotation, crop translation and flip stay on the caller's canvas, so
		// callers must save and restore around this call.
		int saveCount = canvas.save();

		LayerContext layerContext = new LayerContext(document.getLayerManager());
		CanvasRenderer engine = new CanvasRenderer(resources,
				layerContext, canvas);

		engine.process(contents);
		if (Log.isEvaluation()) {
			drawWatermark(canvas);
		}

		canvas.restoreToCount(saveCount);
	}

	/**
	 * Paints the page to a supplied {@link Canvas} specifying a custom background color in addition.
	 * 
	 * @param canvas
	 *            the canvas to paint to.
	 * @param color
	 *            the background color.
	 * @throws PDFException 
	 */

	public void paintPage(Canvas canvas, int color) throws PDFException {
		int width = (int) Math.ceil(getDisplayWidth());
		int height = (int) Math.ceil(getDisplayHeight());
		
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		// The background rectangle covers the rounded-up display size in the canvas's current,
		// untransformed space.
		canvas.drawRect(new RectF(0, 0, width, height), paint);
		
		paintPage(canvas);
	}
	
	/**
	 * Removes an annotation from the page and fires a document event.
	 * 
	 * @param annot
	 *            the annotation to remove.
	 */
	public void removeAnnotation(final Annotation annot) throws PDFException {
		detachAnnotation(annot);
	}

	public void savePageAsJPEG(OutputStream out, int resolution, int quality) throws IOException, PDFException {
		// Points are 1/72 inch. At 150 dpi a 612x792 display size gives 1275x1650 pixels, rounded
		// up. The stream is flushed but not closed.
		float scale = resolution / 72F;
		int width = (int) Math.ceil(scale * getDisplayWidth());
		int height = (int) Math.ceil(scale * getDisplayHeight());
		Bitmap pageImage = getBitmap(width, height, false);
		pageImage.compress(Bitmap.CompressFormat.JPEG, quality, out);
		out.flush();
	}

	public void savePageAsPNG(OutputStream out, int resolution, boolean exportAnnotations) throws PDFException, IOException {
		// PNG is written at quality 100. The stream is flushed but not closed.
		float scale = resolution / 72F;
		int width = (int) Math.ceil(scale * getDisplayWidth());
		int height = (int) Math.ceil(scale * getDisplayHeight());
		Bitmap pageImage = getBitmap(width, height, exportAnnotations);
		pageImage.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.flush();
	}

	public TextSelection selectText(RectF pageRect) {

		Vector<TextChunk> chunks = getTextElements();
		Vector<TextPosition> positions = new Vector<TextPosition>();

		if (chunks == null)
			return new TextSelectionImpl(positions);

		Iterator<TextChunk> iter = chunks.iterator();

		while (iter.hasNext()) {
			TextChunk chunk = iter.next();
			TextPosition tp = chunk.select(pageRect);

			if (tp != null)
				positions.add(tp);
		}

		return new TextSelectionImpl(positions);
	}

	public void setPageRotation(int pageRotation) {
		// The value is stored without normalization. A content writer that already exists keeps
		// the transform built for the rotation current at its creation.
		this.pageRotation = pageRotation;
		m_PageDict.put("Rotate", new PdfNumber(pageRotation)); //$NON-NLS-1$

		DocumentEvent evt = new DocumentEvent(document,
				13, document.indexOfPage(this));
		fireEvent(evt);
	}

	/**
	 * Registers an ExtGState with the given alpha values and blend mode on the
	 * page and returns its resource name. The page is also given a
	 * transparency group.
	 */

	public String useExtGState(double strokeAlpha, double fillAlpha, String blendMode)
			throws PDFException {
		PdfObjectRef egsRef = document.getColorResource(strokeAlpha, fillAlpha,
				blendMode);

		String egsName = resources.addExtGState(m_PageDict, egsRef);

		// An existing Group gets its S and CS entries overwritten. Otherwise a new group is
		// created.
		PdfDictionary group = (PdfDictionary) m_PageDict.get("Group");
		if (group != null) {
			group.put("S", new PdfName("Transparency"));
			group.put("CS", new PdfName("DeviceRGB"));
		} else {
			PdfDictionary newGroup = new PdfDictionary();
			newGroup.put("Type", new PdfName("Group"));
			newGroup.put("S", new PdfName("Transparency"));
			newGroup.put("CS", new PdfName("DeviceRGB"));
			m_PageDict.put("Group", newGroup);
		}

		return egsName;
	}

	public String useFont(PDFFont font) throws PDFException {

		PdfObjectRef fontRef = document.getFontResource(font);

		// Returns null when the document yields no font reference.
		if (fontRef != null) {
			return resources.addFont(m_PageDict, fontRef);
		}
		return null;
	}

	/**
	 * Registers an image with the page and returns the image name. The image
	 * name may be used when writing content events to draw the image. The name
	 * returned from this method is only valid on this page.
	 */
	public ImageResult useImage(Bitmap img, ImageParam param) throws PDFException {
		PdfObjectRef imgRef;
		try {
			imgRef = document.addImage(img, param);
		} catch (IOException e) {
			// Only the message of the IOException is kept.
			throw new PDFException(e.getMessage());
		}

		String imgName = resources.addImage(m_PageDict, imgRef);

		ImageDictionary imageDict = (ImageDictionary) imgRef
				.resolve();
		ImageResult res = new ImageResult();

		res.name = imgName;
		res.width = PageRotation.toInt(imageDict
				.get("Width"));
		res.height = PageRotation.toInt(imageDict
				.get("Height"));
		res.reference = imgRef;

		return res;
	}

	/**
	 * Option for compressing image with DEFLATE algorithm.
	 */
	public static final int COMPRESSION_DEFLATE = 0;

	/**
	 * Option for compressing image with JPEG algorithm.
	 */
	public static final int COMPRESSION_JPEG = 1;

	/**
	 * Option for compressing image with JBIG2 algorithm.
	 */
	public static final int COMPRESSION_JBIG2 = 2;

}
