package com.solvalio.android.pdfProcess;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.solvalio.android.resources.Messages;
import com.solvalio.android.util.Log;
import com.solvalio.android.pdf.Bookmark;
import com.solvalio.android.pdf.DocumentChangeListener;
import com.solvalio.android.pdf.DocumentEvent;
import com.solvalio.android.pdf.DocumentInfo;
import com.solvalio.android.pdf.IEmbeddedFile;
import com.solvalio.android.pdf.IPassword;
import com.solvalio.android.pdf.Layer;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.PDFPermissionException;
import com.solvalio.android.pdf.PDFPermissions;
import com.solvalio.android.pdf.PrintSettings;
import com.solvalio.android.pdf.SigningInformation;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.impl.SignatureWidget;
import com.solvalio.android.pdf.form.AcroForm;
import com.solvalio.android.pdf.form.FormField;
import com.solvalio.android.pdf.form.SignatureField;
import com.solvalio.android.pdf.form.impl.DocumentAcroForm;
import com.solvalio.android.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.android.pdf.objects.ObjectPlaceholder;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNull;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.outline.OutlineBookmark;
import com.solvalio.android.pdf.security.EncryptionHandler;
import com.solvalio.android.pdf.source.FilePDFSource;
import com.solvalio.android.pdf.source.InputStreamPDFSource;
import com.solvalio.android.pdf.source.MBBPDFSource;
import com.solvalio.android.pdf.source.PDFContent;
import com.solvalio.android.pdf.source.PDFSource;
import com.solvalio.android.pdf.source.URLPDFSource;
import com.solvalio.android.pdf.store.ObjectStore;
import com.solvalio.android.pdf.store.RandomAccessFactory;
import com.solvalio.android.pdf.text.TextExtractor;
import com.solvalio.android.pdf.utils.CatalogUtil;
import com.solvalio.android.pdf.utils.OptionalContentLayer;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.content.ColorResourceKey;
import com.solvalio.android.pdfProcess.content.ContentCanvas;
import com.solvalio.android.pdfProcess.content.DocumentInformation;
import com.solvalio.android.pdfProcess.content.FontNames;
import com.solvalio.android.pdfProcess.content.FormXObject;
import com.solvalio.android.pdfProcess.content.ImageXObject;
import com.solvalio.android.pdfProcess.content.WatermarkContent;
import com.solvalio.android.pdfProcess.signature.DocumentSigner;
import com.solvalio.android.pdfProcess.store.DocumentObjectStore;
import com.solvalio.android.pdfViewer.document.EmbeddedFiles;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.LayerManager;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.PageTree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The PDF document object represents a PDF file within the API. It can be
 * instantiated from a wide set of PDFSource objects, or it can be initialized
 * to an empty document. Most work is done on individual pages contained in this
 * document, and once work on the document is complete the document can be saved
 * out.
 * 
 */
public class PDFDocument {

	/**
	 * Page mode that the bookmarks panel should be open on initial display
	 */
	public static final String PAGEMODE_USEOUTLINES = "UseOutlines";
	/**
	 * Page mode that the thumbnail panel should be open on initial display
	 */
	public static final String PAGEMODE_USETHUMBS = "UseThumbs";
	/**
	 * Page mode that document is displayed in full screen (presentation) mode.
	 * <br>
	 * Note: setting UseNone mode can be achieved by passing null to the
	 * setPageMode method.
	 */
	public static final String PAGEMODE_FULLSCREEN = "FullScreen";
	/**
	 * Page mode that optional content group panel is shown
	 */
	public static final String PAGEMODE_USEOC = "UseOC";
	/**
	 * Page mode that document attachments panel should be on initial display
	 */
	public static final String PAGEMODE_USEATTACHMENTS = "UseAttachments";
	/**
	 * Page mode that neither document outline nor thumbnail images should be
	 * visible.
	 */
	public static final String PAGEMODE_USENONE = "UseNone";

	/**
	 * Magnification option of fitting the height of the page in the window
	 */
	public static final String MAGNIFICATION_FIT_HEIGHT = "FitV";

	/**
	 * Magnification option of showing the page at its actual size
	 */
	public static final String MAGNIFICATION_FIT_ACTUAL = "FitActual";

	/**
	 * Magnification option of fitting the page width in the window
	 */
	public static final String MAGNIFICATION_FIT_WIDTH = "FitH";

	/**
	 * Magnification option of fitting a page entirely in the window
	 */
	public static final String MAGNIFICATION_FIT_PAGE = "Fit";

	/**
	 * Magnification option of fitting width of visible content
	 */
	public static final String MAGNIFICATION_FIT_VISIBLE = "FitBH";

	/**
	 * Display one page at a time
	 */
	public static final String PAGELAYOUT_SINGLEPAGE = "SinglePage";
	/**
	 * Display the pages in one column
	 */
	public static final String PAGELAYOUT_ONECOLUMN = "OneColumn";
	/**
	 * Display the pages two at a time, with odd-numbered pages on the left
	 */
	public static final String PAGELAYOUT_TWOPAGELEFT = "TwoPageLeft";
	/**
	 * Display the pages in two columns, with odd-numbered pages on the left
	 */
	public static final String PAGELAYOUT_TWOCOLUMNLEFT = "TwoColumnLeft";

	/**
	 * Version of this release
	 */
	private static final String VERSION = "QPDFToolkit for Android v2.4.2";

	private static final String DEMO_VERSION = VERSION + " - Demo Version";

	/**
	 * Holds the objects of the document
	 */
	private DocumentObjectStore objectStore;

	/**
	 * List containing PDF pages
	 */
	protected Vector<PDFPage> pages = new Vector();

	/**
	 * Collection of PDF form fields for this document
	 */
	protected DocumentAcroForm acroForm;

	/**
	 * Bookmark (outline) root node
	 */
	protected Bookmark rootBookmark;

	/**
	 * Embedded files within document
	 */
	protected EmbeddedFiles embeddedFiles;

	/**
	 * Current set of registered document listeners
	 */
	private Vector documentListeners = new Vector();

	/**
	 * Font references already written to the object store
	 */
	private Hashtable fontCache = new Hashtable();

	/**
	 * Color resource keys already written to the object store
	 */
	private Vector cachedColorKeys;

	/**
	 * Determines all layers and hierarchy within document
	 */
	private LayerManager layerManager = new LayerManager();

	/**
	 * Mode of the document when it gets opened in the viewer
	 */
	protected String pageMode = null;

	/**
	 * Magnification of the document when it gets opened in the viewer
	 */
	protected String magnification = null;

	/**
	 * Initial page to open on when viewing the document
	 */
	protected int initialPage = 0;

	/**
	 * Initial layout used when viewing the document
	 */
	protected String pageLayout = null;

	/**
	 * Determines if document has been modified
	 */
	private boolean modified = false;

	/**
	 * Gray watermark object reference
	 */
	private PdfObjectRef grayWatermark;

	/**
	 * Blue watermark object reference
	 */
	private PdfObjectRef blueWatermark;

	/**
	 * Set of document page destinations
	 */
	private Destinations destinations;

	/**
	 * Helvetica font object reference used for the demo watermark
	 */
	private PdfObjectRef helveticaFont;

	/**
	 * Print settings of the document
	 */
	private PrintSettings printSettings = new PrintSettings(true, true, false, true);

	/**
	 * The document information
	 */
	private DocumentInformation documentInfo;

	/**
	 * Constructs a PDFDocument that exists in memory only. This can be saved
	 * out to a file, source, or output stream.
	 * 
	 * @throws PDFException
	 */
	public PDFDocument() throws PDFException {

		// used to capture a creation date
		Date currentDate = new Date();

		// A new in-memory document gets a fresh file ID whose two entries are the same value.
		objectStore = new DocumentObjectStore(createFileId());

		PdfDictionary catalog = getCatalog();

		destinations = new Destinations(catalog, this);
		embeddedFiles = new EmbeddedFiles(catalog);

		// The page count is 0 because a new document starts without pages.
		documentInfo = new DocumentInformation(0, objectStore);

		documentInfo.setCreationDate(currentDate);
		// The modified date is taken from the stored creation date, so both carry the same
		// instant.
		documentInfo.setModifiedDate(documentInfo.getCreationDate());
		StringBuilder producerVersion = new StringBuilder(getVersion()).append(" - http://www.pdf-toolkit.example");
		documentInfo.setProducer(producerVersion.toString());

		// Same eager creation as in loadDocument. Saving relies on the helveticaFont field already
		// being set in demo mode.
		if (Log.isDemo()) {
			getHelveticaFont(objectStore);
		}
	}

	/**
	 * Constructs a PDFDocument from the given PDFSource and optional password.
	 * 
	 * @param source
	 *            source that stores the PDF data, must not be null
	 * @param password
	 *            password used if the PDF source is encrypted. This value can
	 *            be <code>null</code> if the PDF source is unencrypted or the
	 *            password is not required.
	 * @throws PDFException
	 *             thrown if the PDF document could not be read
	 */
	public PDFDocument(PDFSource source, IPassword password) throws PDFException {
		// Read failures are reported as PDFException, with the IOException message appended.
		try {
			DocumentObjectStore store = new DocumentObjectStore(source, password);
			loadDocument(store);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new PDFException("Error reading input stream: " + ex.getMessage());
		}
	}

	public PDFDocument(InputStream inStream, IPassword password) throws PDFException {
		this(new InputStreamPDFSource(inStream), password);
	}

	/**
	 * Constructs a PDFDocument from the given file path and passes the given
	 * password into it.
	 * 
	 * @param filePath
	 *            the location of the PDF file, must not be null
	 * @param password
	 *            password used if the PDF source is encrypted. This value can
	 *            be <code>null</code> if the PDF source is unencrypted or the
	 *            password is not required.
	 * @throws PDFException
	 *             if the document could not be read
	 */
	public PDFDocument(String filePath, IPassword password) throws PDFException {
		this(new FilePDFSource(filePath), password);
	}

	/**
	 * Constructs a PDFDocument from the given URL and passes the given
	 * password into it.
	 * 
	 * @param url
	 *            the location of the PDF file, must not be null
	 * @param password
	 *            password used if the PDF source is encrypted. This value can
	 *            be <code>null</code> if the PDF source is unencrypted or the
	 *            password is not required.
	 * @throws PDFException
	 *             if the document could not be read
	 */
	public PDFDocument(URL url, IPassword password) throws PDFException {
		this(new URLPDFSource(url), password);
	}

	/**
	 * Checks if the given action dictionary and the next actions of it point to
	 * a goto action.
	 * 
	 * @param actionDict
	 *            action dictionary to check
	 * @return the goto action this includes the given dictionary, one of the
	 *         next actions dictionaries or null
	 * @throws PDFException
	 */
	private PdfDictionary findGoToAction(PdfDictionary actionDict) throws PDFException {

		// extract type of action
		PdfObject actionType = actionDict.get("S");

		// return the action dict if it's a goto action
		if (actionType != null && actionType instanceof PdfName) {
			// Only an action whose S entry is a name is examined. If S is missing or not a name,
			// null is returned and that action's Next chain is not searched.
			if (((PdfName) actionType).getName().equals("GoTo")) {
				return actionDict;
			} else {

				// test the next action for the action
				PdfObject nextAction = actionDict.getObject("Next");

				// Next may be a single action or an array of actions. The search is depth-first
				// and returns the first GoTo found.
				if (nextAction != null) {
					if (nextAction instanceof PdfDictionary) {
						return findGoToAction((PdfDictionary) nextAction);
					} else if (nextAction instanceof PdfArray) {

						// test all of the next actions for the goto action
						PdfArray nextActions = (PdfArray) nextAction;

						// Each element of a Next array is searched in order, and the first element
						// that leads to a GoTo wins.
						for (int nIndex = 0; nIndex < nextActions.size(); nIndex++) {
							PdfDictionary nextActionDict = findGoToAction((PdfDictionary) nextActions.get(nIndex));

							if (nextActionDict != null) {
								return nextActionDict;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Creates a file id array.
	 * 
	 * @return a PDF array containing the two file id's for the document
	 */
	private PdfArray createFileId() {
		// the same id is used for both file id's
		PdfString fileId = new PdfString(PageRotation.generateFileId(), PdfString.TYPE_HEX);
		// Both ID slots hold the same PdfString instance, so a change to one entry shows in the
		// other.
		PdfArray fileIdArray = new PdfArray();
		fileIdArray.add(fileId);
		fileIdArray.add(fileId);
		return fileIdArray;
	}

	/**
	 * Parses the acroform information found inside the catalog dictionary.
	 * 
	 * @param store
	 *            Source where this document was read from
	 * @param catalog
	 *            Document catalog dictionary, must not be null
	 * @param layerContext
	 *            the context maintained for layers
	 * @param destinations
	 *            Destinations, must not be null
	 * @return the form, or null if the catalog has no AcroForm dictionary
	 * @throws PDFException
	 *             thrown if the acroform is improperly formatted
	 */
	private DocumentAcroForm createAcroForm(ObjectStore store, PdfDictionary catalog,
			LayerContext layerContext, Destinations destinations) throws PDFException {
		PdfObject acroObj = catalog.get("AcroForm");

		if (acroObj != null && acroObj instanceof PdfDictionary) {
			PdfDictionary acroDict = (PdfDictionary) acroObj;
			return new DocumentAcroForm(this, store, acroDict, layerContext, destinations);
		} else {
			return null;
		}
	}

	/**
	 * Inserts a page into the document at a specific location
	 * 
	 * @param src
	 *            The source page in another document
	 * @param dstIndex
	 *            Index to insert page before (-1 to append)
	 * @param mappings
	 *            Object mappings
	 * @return The new page
	 * @throws PDFException
	 */
	private PDFPage insertPageAt(PDFPage src, int dstIndex, Hashtable mappings) throws PDFException {

		// get a clone of the source page dict
		PdfDictionary destDict = (PdfDictionary) src.m_PageDict.copy();
		// The copy's resources are detached so that later changes to the copy do not reach the
		// source page's resources.
		PageResources.detach(destDict);

		// map the old reference to the new page dict
		PdfObjectRef oldRef = src.m_PageDict.getReference();
		// The old page reference is mapped to a placeholder for the copy before remapping. That
		// way, references back to the page, for example from its own annotations, resolve to the
		// new page dictionary and not to the source page.
		if (oldRef != null) {
			mappings.put(oldRef, new ObjectPlaceholder(destDict));
		}

		// re-direct the parent reference and write the dictionary
		destDict.remove("Parent");
		// Parent is removed before remapping so the remap does not follow it into the source
		// document's page tree. The page tree call below sets the new parent.
		destDict.remapReferences(mappings);
		HashSet annots = new HashSet();

		// the page dict is passed to the pruning of the annotation destinations
		annots.add(destDict);

		// The set is seeded with the new page dictionary. Destinations and actions of the page's
		// annotations are pruned against it. The returned widget list is not used here.
		collectWidgetAnnotations(destDict, annots);

		// Add or insert the page in the document
		PDFPage page = new PDFPage(this, destDict);
		// An index of -1 appends. Any other value is passed to the page tree as the insertion
		// index, so callers must clamp it first. The page tree call gives destDict its reference,
		// and the mapping below then replaces the placeholder with that reference.
		if (dstIndex == -1) {
			pages.add(page);
			PageTree.appendPage(objectStore, getPagesNode(), destDict, src.getPageRotation());
		} else {
			pages.insertElementAt(page, dstIndex);
			PageTree.insertPage(objectStore, getPagesNode(), destDict, dstIndex, src.getPageRotation());
		}

		// Map old reference to new page ref
		mappings.put(oldRef, destDict.getReference());

		return page;
	}

	private Hashtable buildPageMappings(PDFDocument document) throws PDFException {
		// Used to map any memory resources that are shared b/t different pages
		// or any place they are referenced
		Hashtable pageMappings = new Hashtable();
		for (int i = 0; i < document.pages.size(); i++) {
			PDFPage srcPage = document.pages.get(i);
			collectPageMappings(srcPage, pageMappings);
		}
		return pageMappings;
	}

	/**
	 * Get the text elements of a given page
	 * 
	 * @param pageNo
	 *            Page index starting from 0
	 * @return text chunk vector
	 * @throws PDFException
	 */
	private Vector getPageTextElements(int pageNo) throws PDFException {
		if (pageNo < 0 || pageNo > getPageCount() - 1) {
			throw new PDFException("Invalid Page Number");
		}
		return getPage(pageNo).getTextElements();
	}

	/**
	 * Collects the widget annotations of a page and prunes the destinations
	 * and actions of its annotations against the given set.
	 * 
	 * @param dst
	 *            the new destination page dict
	 * @param keptPages
	 *            set passed to the pruning of destinations and actions
	 * @return the widget annotations, or null if there are none
	 * @throws PDFException
	 */
	private Vector<PdfDictionary> collectWidgetAnnotations(PdfDictionary dst, HashSet keptPages) throws PDFException {
		PdfObject annots = dst.get("Annots");
		Vector<PdfDictionary> widgetAnnotations = null;
		if (annots != null && annots instanceof PdfArray) {
			PdfArray ar = (PdfArray) annots;
			for (int i = 0; i < ar.size(); i++) {
				// Every annotation loses its Parent entry. Widgets are collected, and for every
				// annotation the link destination, the action and the additional actions are
				// pruned against keptPages.
				PdfDictionary annot = (PdfDictionary) ar.get(i);

				PdfName subType = (PdfName) annot.getObject("Subtype");
				annot.remove("Parent");
				if (subType != null && subType.equalsName("Widget")) {
					if (widgetAnnotations == null) {
						widgetAnnotations = new Vector<PdfDictionary>();
					}
					widgetAnnotations.add(annot);
				}
				
				// Only Link annotations carry a Dest entry that is pruned.
				if (subType != null && subType.equalsName("Link"))
					Destinations.prunePageDests(annot, "Dest", keptPages);

				// Handle actions
				PdfObject action = annot.getObject("A");
				Destinations.prunePageActions(action, keptPages);

				// Handle Additional actions
				PdfDictionary addAction = (PdfDictionary) annot.getObject("AA");
				// The additional-action keys checked are E, X, D, U, Fo and Bl. Other keys in AA
				// are not pruned.
				if (addAction != null) {
					Destinations.prunePageActions(addAction.get("E"), keptPages);
					Destinations.prunePageActions(addAction.get("X"), keptPages);
					Destinations.prunePageActions(addAction.get("D"), keptPages);
					Destinations.prunePageActions(addAction.get("U"), keptPages);
					Destinations.prunePageActions(addAction.get("Fo"), keptPages);
					Destinations.prunePageActions(addAction.get("Bl"), keptPages);
				}
			}
		} else if (annots != null) {
			// An Annots entry that is not an array is removed from the page.
			dst.remove("Annots");
		}

		return widgetAnnotations;
	}

	/**
	 * Deletes a page from the document.
	 * 
	 * @param pageNumber
	 *            index of the page to remove starting at 0
	 * @param clearRef
	 *            if true, any references to the page will be removed from the
	 *            document.
	 * @param checkPermissions
	 *            determines if we should check our document permissions to see
	 *            if we are allowed to perform the removal.
	 * @throws PDFException
	 *             thrown if the page could not be removed.
	 */
	private void removePage(int pageNumber, boolean clearRef, boolean checkPermissions) throws PDFException {
		if (checkPermissions) {
			PDFPermissions perms = getPermissions();
			if (perms != null && !perms.ownerPasswordEntered() && !perms.isAssembleDocumentAllowed()) {
				throw new PDFPermissionException("no perms to assemble");
			}
		}

		// remove the page to retrieve the reference to it
		PdfDictionary removedPage = pages.remove(pageNumber).getPageDict();

		// remove the page reference from the root page dictionary
		PageTree.removePage(getPagesNode(), pageNumber);

		// The page is already gone from both the page list and the page tree at the same index.
		// Only when clearRef is set are destinations and other references to it removed and the
		// document marked modified. movePage passes false so its links survive the move.
		if (clearRef) {
			// remove all references to the page
			destinations.removePageReferences(getCatalog(), removedPage, getPagesNode(), pageNumber);

			// set modified
			modified = true;
		}

		// fire page removal event
		fireDocumentEvent(new DocumentEvent(this, 4, pageNumber));
	}

	/**
	 * Makes the field name specified by key of a field dictionary dict unique
	 * within the set names
	 * 
	 * @param dict
	 *            The field dictionary
	 * @param key
	 *            The field name attribute
	 * @param names
	 *            The set of names
	 * @throws PDFException
	 */
	private void uniquifyFieldName(PdfDictionary dict, String key, HashSet names) throws PDFException {
		if (names == null) {
			return;
		}
		PdfString val = (PdfString) dict.get(key);
		String nm = PdfNumbers.getText(val);
		if (nm != null && names.contains(nm)) {
			do {
				// "n1" is prepended until the name is free. If "Name" and "n1Name" are both taken,
				// the result is "n1n1Name". A null names set or a name with no text leaves the
				// dictionary unchanged.
				nm = "n1" + nm;
			} while (names.contains(nm));
			dict.put(key, new PdfString(nm));
		}
	}

	/**
	 * Loads open action for the document catalog.
	 * 
	 * @param openAction
	 *            open action array, this can be null.
	 */
	private void loadOpenAction(PdfArray openAction) throws PDFException {
		if (openAction == null) {
			return;
		}

		// parse open action destination key for page index and magnification
		if (openAction.get(0) instanceof PdfDictionary) {
			// Only a destination whose first element is a page dictionary is matched. If no page
			// matches, initialPage keeps its previous value.
			PdfDictionary pageDict = (PdfDictionary) openAction.get(0);

			// determine which page the action points to
			for (int nIndex = 0; nIndex < pages.size(); nIndex++) {
				PDFPage page = pages.get(nIndex);

				// The page is located by dictionary equality against the loaded page list, so
				// pages must already be collected.
				if (pageDict.equals(page.getPageDict())) {
					// we found our page
					initialPage = indexOfPage(page);
					break;
				}
			}
		}

		// determine the magnification level
		if (openAction.size() == 2 || openAction.size() == 3) {
			// A 2- or 3-element destination carries a fit name in slot 1, such as Fit or FitH,
			// which is kept as the magnification.
			PdfObject magValue = openAction.get(1);

			if (magValue instanceof PdfName) {
				magnification = ((PdfName) magValue).getName();
			} else {
				magnification = null;
			}
		} else if (openAction.size() == 5) {
			// A 5-element XYZ destination has its zoom in slot 4. Only a PdfReal is read, and any
			// other value clears the magnification. Sizes other than 2, 3 or 5 leave magnification
			// unchanged.
			if (openAction.get(4) instanceof PdfReal) {
				PdfReal magReal = (PdfReal) openAction.get(4);

				// The zoom factor becomes a percentage string. For example, 1.5 gives "150.0".
				magnification = String.valueOf(magReal.doubleValue() * 100.0d);
			} else {
				magnification = null;
			}
		}
	}

	/**
	 * Places a page at the given location inside this document's page list. If
	 * the page belongs to this document, it is moved to the new location,
	 * otherwise it is copied in.
	 * 
	 * @param srcPage
	 *            source page to place in target document
	 * @param targetIndex
	 *            goal location of the new page in this document's page list.
	 * @param clearRef
	 *            unused
	 */
	private void placePage(PDFPage srcPage, int targetIndex, boolean clearRef) throws PDFException {
		PDFPermissions targetPermissions = getPermissions();

		if (targetPermissions != null && !targetPermissions.ownerPasswordEntered()
				&& !targetPermissions.isAssembleDocumentAllowed()) {
			throw new PDFPermissionException("no perms");
		}

		// Both documents must allow assembly unless the owner password was entered. Moving a page
		// within one document checks the same permissions twice.
		PDFPermissions srcPermissions = srcPage.getDocument().getPermissions();

		if (srcPermissions != null && !srcPermissions.ownerPasswordEntered()
				&& !srcPermissions.isAssembleDocumentAllowed()) {
			throw new PDFPermissionException("no perms");
		}

		// retrieve the target index that is valid
		targetIndex = Math.max(0, Math.min(pages.size(), targetIndex));

		// At this point targetIndex has been clamped to 0..pages.size(). For example, with 10
		// pages, -5 becomes 0 and 99 becomes 10, which appends.
		if (srcPage.getDocument() == this) {
			// find the source page in document
			int srcIndex = pages.indexOf(srcPage);

			if (srcIndex != -1) {
				// remove from page list
				pages.remove(srcIndex);

				// remove from pages array
				PageTree.removePage(getPagesNode(), srcIndex);
				// the list is one shorter now, so an index past its end appends
				targetIndex = Math.min(pages.size(), targetIndex);
			}

			// page is now somewhere not in the document so it needs to be
			// added back in.
			pages.insertElementAt(srcPage, targetIndex);

			// append to parent kid array.
			PageTree.insertPage(objectStore, getPagesNode(), srcPage.m_PageDict, targetIndex, srcPage.getPageRotation());
		} else {
			// The target's PDF version is only ever raised to the source's version, never lowered.
			updateVersionFrom(srcPage.getDocument());
			// Used to map any memory resources that are shared b/t different
			// pages or any place they are referenced
			Hashtable pageMappings = new Hashtable();
			// The object and page maps are built from this document's pages, and the source page's
			// resources are copied against them. destMappings then holds the old-to-new references
			// that insertPageAt uses.
			copyPageResources(buildPageObjectMap(this), buildPageMappings(this), srcPage, pageMappings);
			// A page from another document is copied, never moved. The source document keeps its
			// page.
			insertPageAt(srcPage, targetIndex, pageMappings);
		}

		// fire placement of page
		fireDocumentEvent(new DocumentEvent(this, 3, targetIndex));
	}

	/**
	 * Adds the objects of the page resources to the mappings.
	 * 
	 * @param srcPage
	 *            Source page
	 * @param mappings
	 *            Object mappings
	 * @throws PDFException
	 */
	private void mapPageObjects(PDFPage srcPage, Hashtable mappings) throws PDFException {
		if (srcPage.getPageResources() != null) {
			srcPage.getPageResources().mapObjects(mappings);
		}
	}

	/**
	 * Load the PDF contents from the given parser
	 * 
	 * @param store
	 *            Source where this document is coming from
	 * @throws PDFException
	 */
	private void loadDocument(final DocumentObjectStore store) throws PDFException {
		objectStore = store;

		PdfDictionary trailerDict = objectStore.getTrailer();

		if (trailerDict == null) {
			throw new PDFException("Unable to parse document");
		}
		
		// The modified state is read before the pages, destinations and form are built, because
		// building them may mark the store as modified. It is written back at the end, so a
		// freshly opened document reports the state it had on disk.
		boolean isModified = isDocumentModified();
		
		final PdfDictionary catalog = (PdfDictionary) trailerDict.get("Root");

		if (catalog == null) {
			throw new PDFException("Missing root catalog.");
		}

		embeddedFiles = new EmbeddedFiles(catalog);
		PageTree.PageHandler pageProcessor = new PageTree.PageHandler() {
			@Override
			public PdfDictionary getRootDictionary() {
				return catalog;
			}

			@Override
			public void addPage(PageTree node, PdfDictionary pg, int index) throws PDFException {
				pages.add(new PDFPage(PDFDocument.this, pg, node));
			}
		};

		PdfDictionary pagesNode = (PdfDictionary) catalog.get("Pages");
		// Pages must be collected first. The open action matches page dictionaries against this
		// list, and DocumentInformation takes its page count from it.
		PageTree.traverse(pagesNode, null, 0, pageProcessor);

		// load the page mode and layout
		loadPageModeAndLayout(catalog);

		// load the initial page and magnification
		loadOpenAction(getOpenDestination(catalog));

		int nNumPages = pages.size();

		documentInfo = new DocumentInformation(nNumPages, objectStore);
		// Layers are loaded before the AcroForm is created because the form receives a
		// LayerContext that wraps this manager.
		layerManager.load(catalog);
		destinations = new Destinations(catalog, this);
		acroForm = createAcroForm(objectStore, catalog, new LayerContext(layerManager), destinations);
		// This runs after the form and the page list exist. It reads both, and it does nothing
		// when there is no form or the form has no signatures.
		verifyDigitalSignatures(objectStore);
		
		// This restores the flag captured before loading, so any change made by parsing, form
		// creation or signature checking is not reported as a user edit.
		objectStore.setModified(isModified);
		
		// In demo mode the font is created here so that the save methods, which read the
		// helveticaFont field directly, have a reference to stamp the watermark with.
		if (Log.isDemo()) {
			getHelveticaFont(objectStore);
		}
	}

	/**
	 * Copies the page resources from source page to destination page.
	 * 
	 * @param srcMappings
	 *            object mappings of this document
	 * @param srcPagesMappings
	 *            page mappings of this document
	 * @param srcPage
	 *            source page used to read data to copy
	 * @param destMappings
	 *            receives the mappings for the new page object
	 * @throws PDFException
	 */
	private void copyPageResources(Hashtable srcMappings, Hashtable srcPagesMappings, PDFPage srcPage, Hashtable destMappings)
			throws PDFException {
		PageResources srcResources = srcPage.getPageResources();
		if (srcResources == null) {
			return;
		}

		// Objects are copied before page references so the references can point at the already
		// copied objects.
		srcResources.copyObjects(srcMappings, destMappings);
		srcResources.copyPageReferences(srcPagesMappings, destMappings);
	}

	/**
	 * Verifies the digital signatures present in the document.
	 * 
	 * @throws PDFException
	 */
	private void verifyDigitalSignatures(ObjectStore store) throws PDFException {
		// Signature checks are skipped when there is no form or the form has no signatures.
		if (acroForm == null || !acroForm.hasSignatures()) {
			return;
		}

		try {
			PDFContent source = store.getContent();
			RandomAccessFactory raFactory = new RandomAccessFactory(source);

			// The form's signatures are verified against the raw source bytes before each page's
			// signature widgets are checked.
			acroForm.verifySignatures(raFactory);

			// Now check the signature widget annotations of every page
			Iterator<PDFPage> pageIt = pages.iterator();
			while (pageIt.hasNext()) {
				for (Annotation annot : pageIt.next().getAnnotations()) {
					if (annot instanceof SignatureWidget) {
						((SignatureWidget) annot).verifySignature();
					}
				}
			}

		} catch (IOException e) {
			// The IOException's message is not carried into the PDFException.
			throw new PDFException("Error reading content during digital signature verification.");
		}
	}

	/**
	 * Updates the version of this document to the larger version of itself and
	 * the version of the given document.
	 * 
	 * @param srcDoc
	 *            The source document
	 */
	private void updateVersionFrom(PDFDocument srcDoc) {
		// This compares major, then minor version. For example, 1.4 against 1.7 becomes 1.7, while
		// 2.0 against 1.7 stays 2.0.
		if (objectStore.getMajorVersion() < srcDoc.objectStore.getMajorVersion()
				|| objectStore.getMajorVersion() == srcDoc.objectStore.getMajorVersion()
				&& objectStore.getMinorVersion() < srcDoc.objectStore.getMinorVersion()) {
			objectStore.setMajorVersion(srcDoc.objectStore.getMajorVersion());
			objectStore.setMinorVersion(srcDoc.objectStore.getMinorVersion());
		}
	}

	/**
	 * Copy all references to pages in this page to the mappings hashtable
	 * 
	 * @param srcPage
	 *            Source page
	 * @param mappings
	 *            Page mappings
	 * @throws PDFException
	 */
	private void collectPageMappings(PDFPage srcPage, Hashtable mappings) throws PDFException {
		PageResources srcResources = srcPage.getPageResources();
		if (srcResources == null) {
			return;
		}

		srcResources.mapPageReferences(mappings);
	}

	/**
	 * Loads the page mode and layout
	 * 
	 * @param catalog
	 *            Document catalog
	 * @throws PDFException
	 */
	private void loadPageModeAndLayout(PdfDictionary catalog) throws PDFException {
		PdfObject o = catalog.get("PageMode");
		if (o != null && o instanceof PdfName)
			pageMode = ((PdfName) o).getName();

		o = catalog.get("PageLayout");
		if (o != null && o instanceof PdfName)
			pageLayout = ((PdfName) o).getName();
	}

	private void checkAssemblePermission(PDFDocument inDoc) throws PDFException {
		PDFPermissions perms = inDoc.getPermissions();
		if (perms != null && !perms.ownerPasswordEntered() && !perms.isAssembleDocumentAllowed())
			throw new PDFException(Messages.getString("insufficientpermissions"));
	}

	/**
	 * Find all memory resources that are shared b/t different pages.
	 * 
	 * @param inDoc Source document.
	 * @throws PDFException General error
	 */
	private Hashtable buildPageObjectMap(PDFDocument inDoc) throws PDFException {
		// Used to map any memory resources that are shared b/t different pages
		// or any place they are referenced
		Hashtable pageObjectMap = new Hashtable();
		for (int i = 0; i < inDoc.pages.size(); i++) {
			PDFPage srcPage = inDoc.pages.get(i);
			mapPageObjects(srcPage, pageObjectMap);
		}
		return pageObjectMap;
	}

	/**
	 * Retrieves the document information from the given stream and optional
	 * password without loading the pages.
	 * 
	 * @return document information filled in
	 * @param inStream
	 *            stream that holds the PDF data, must not be null
	 * @param password
	 *            password used if the PDF source is encrypted. This value can
	 *            be <code>null</code> if the PDF source is unencrypted.
	 * @throws PDFException
	 *             thrown if the document information could not be read.
	 */
	public static DocumentInfo getDocumentInfo(InputStream inStream, IPassword password) throws PDFException {

		try {
			ObjectStore store = new ObjectStore(new InputStreamPDFSource(inStream), password);

			PdfDictionary trailerDict = store.getTrailer();

			PdfDictionary catalog = (PdfDictionary) trailerDict.get("Root");
			PdfDictionary pageNode = (PdfDictionary) catalog.get("Pages");
			// The page count comes from the root Pages node's Count entry, and no pages are
			// loaded.
			int nNumPages = PageRotation.getInt(pageNode.get("Count"));

			return new DocumentInformation(nNumPages, store);
		} catch (IOException ex) {
			throw new PDFException("Error reading PDF document.");
		}
	}

	/**
	 * @return version string of this toolkit, marked as demo version when
	 *         running in demo mode
	 */
	public static String getVersion() {
		return Log.isDemo() ? DEMO_VERSION : VERSION;
	}

	/**
	 * Get the document catalog
	 * 
	 * @return Catalog dictionary
	 * @throws PDFException
	 */
	PdfDictionary getCatalog() throws PDFException {
		return (PdfDictionary) objectStore.getTrailer().get("Root");
	}

	/**
	 * Returns the root pages node for document, if none exists, it will create
	 * and write a new one out to the object store.
	 * 
	 * @return Pages node for document
	 * @throws PDFException
	 */
	private PdfDictionary getPagesNode() throws PDFException {
		PdfDictionary catalog = getCatalog();
		PdfDictionary pagesNode = (PdfDictionary) catalog.get("Pages");

		// if there is no pages node, create a new one
		if (pagesNode == null) {
			// The first call without a Pages node creates an empty one (no kids, Count 0) and
			// registers it in the catalog. Later calls return that same node.
			pagesNode = new PdfDictionary();
			pagesNode.put("Kids", new PdfArray());
			pagesNode.put("Count", new PdfNumber(0));
			pagesNode.put("Type", new PdfName("Pages"));

			PdfObjectRef pagesRef = objectStore.addObject(pagesNode);

			// make the catalog point to the root pages node
			catalog.put("Pages", pagesRef);
		}

		return pagesNode;
	}

	/**
	 * Sets the unlock key of the toolkit.
	 * 
	 * @param key
	 *            Unlock key
	 * @return True if the key was accepted.
	 */
	public static boolean setKey(String key) {
		return Log.setKey(key, (byte) 35);
	}

	/**
	 * Adds a Document change listener. The listener will now be notified of
	 * changes to the document.
	 * 
	 * @param dcl
	 *            Document change listener to add
	 */
	public void addDocumentListener(DocumentChangeListener dcl) {
		documentListeners.add(dcl);
	}

	/**
	 * Embeds a file in the document.
	 * 
	 * @param file
	 *            File to attach to the PDF document
	 * @return True if the file was successfully added to the document
	 * @throws IOException
	 *             if the file could not be read
	 * @throws PDFException
	 *             if the file could not be embedded
	 */
	public boolean addEmbeddedFile(File file) throws IOException, PDFException {
		PdfDictionary catalog = (PdfDictionary) objectStore.getTrailer().get("Root");
		IEmbeddedFile embeddedFile = embeddedFiles.addFile(objectStore, file, catalog);
		if (embeddedFile != null) {
			embeddedFiles.getFiles().add(embeddedFile);
			fireDocumentEvent(new DocumentEvent(this, 14, -1, embeddedFile));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates a new layer within the document.
	 * 
	 * @param layerName
	 *            name of the new layer.
	 * @param visibility
	 *            initial state of the layer, 0 turns the layer off.
	 * @return the newly created layer object
	 * @throws PDFException
	 *             thrown if the layer could not be created.
	 */
	public Layer addLayer(String layerName, int visibility) throws PDFException {
		PdfDictionary catalog = getCatalog();
		PdfDictionary optionalContentProp = (PdfDictionary) catalog.getObject("OCProperties");

		// OCProperties is created on first use with an empty OCGs array and a default
		// configuration D.
		if (optionalContentProp == null) {
			optionalContentProp = new PdfDictionary();
			catalog.put("OCProperties", objectStore.addObject(optionalContentProp));
			optionalContentProp.put("OCGs", new PdfArray());

			PdfDictionary defaultDict = new PdfDictionary();
			defaultDict.put("Name", new PdfString("Default Config"));
			defaultDict.put("Creator", new PdfString("Example Vendor - jPDFProcess"));
			optionalContentProp.put("D", defaultDict);
		}

		PdfDictionary layerDict = new PdfDictionary();
		layerDict.put("Name", new PdfString(layerName));
		layerDict.put("Type", new PdfName("OCG"));

		PdfObjectRef oref = objectStore.addObject(layerDict);
		OptionalContentLayer container = new OptionalContentLayer(oref, layerName, visibility);

		layerManager.addLayer(layerDict, container);

		PdfArray ocgs = (PdfArray) optionalContentProp.getObject("OCGs");
		ocgs.add(container.getObjectRef());

		// put in correct Order and ON sections ( add them by default to end of
		// these arrays )
		PdfDictionary dDict = (PdfDictionary) optionalContentProp.getObject("D");
		PdfArray orderArray = (PdfArray) dDict.getObject("Order");

		if (orderArray == null) {
			orderArray = new PdfArray();
			dDict.put("Order", orderArray);
		}

		orderArray.add(container.getObjectRef());

		// Visibility 0 puts the layer in the OFF list. Any other value, for example 2, puts it in
		// ON.
		String layerVis = "ON";
		if (visibility == 0)
			layerVis = "OFF";

		// The Order, ON and OFF arrays are created on demand, and the layer is appended at the end
		// of each.
		PdfArray stateArray = (PdfArray) dDict.getObject(layerVis);
		if (stateArray == null) {
			stateArray = new PdfArray();
			dDict.put(layerVis, stateArray);
		}

		stateArray.add(container.getObjectRef());

		fireDocumentEvent(new DocumentEvent(this, 2, -1));

		return container;
	}

	/**
	 * Appends all pages from the Document.
	 * 
	 * @param inDoc
	 *            Document object of PDF source containing pages to append
	 * @throws PDFException
	 */
	public void appendDocument(PDFDocument inDoc) throws PDFException {
		// Appending a document to itself is rejected because its pages would be read while pages
		// are being added to it.
		if (inDoc == this)
			throw new PDFException("Cannot append the same document.");

		// Both this document and the source need assembly permission. A failure throws a plain
		// PDFException with a localized message, not a PDFPermissionException.
		checkAssemblePermission(this);
		checkAssemblePermission(inDoc);

		int numPages = inDoc.getPageCount();
		updateVersionFrom(inDoc);

		// Used to map any memory resources that are shared b/t different pages
		// or any place they are referenced
		Hashtable pageObjectMap = buildPageObjectMap(this);

		// Used to map any references to pages
		Hashtable pageMappings = buildPageMappings(this);
		Hashtable destMappings = new Hashtable();

		// Add a new pages node to contain all the pages we are adding to the
		// document
		PdfDictionary srcPagesDict = new PdfDictionary();
		// All appended pages are placed under one new intermediate Pages node whose Count is the
		// source page count.
		srcPagesDict.put("Type", new PdfName("Pages"));
		PdfArray pageArray = new PdfArray();
		srcPagesDict.put("Kids", pageArray);
		srcPagesDict.put("Count", new PdfNumber(numPages));
		PdfObjectRef srcPagesRef = objectStore.addObject(srcPagesDict);

		// Iterate over all pages in the appended document
		for (int i = 0; i < numPages; i++) {
			PDFPage page = inDoc.getPage(i);
			PdfDictionary pageDict = (PdfDictionary) page.m_PageDict.copy();
			PdfObjectRef oref = page.m_PageDict.getReference();

			// Pages without an indirect reference cannot be imported and are skipped.
			if (oref == null)
				continue;
			// The copy's resources are detached, and its Parent is pointed at the new intermediate
			// node before it is imported.
			PageResources.detach(pageDict);
			pageDict.put("Parent", srcPagesRef);
			// find and copy any pieces and resources of the page that we need
			copyPageResources(pageObjectMap, pageMappings, page, destMappings);
			// importObject writes the copy under a new reference and records the mappings that
			// mergeDestinations uses below.
			PdfObjectRef ref = objectStore.importObject(oref, pageDict, destMappings);
			pageArray.add(ref);

		}

		PdfDictionary pagesDict = getPagesNode();
		PdfArray pagesArray = (PdfArray) pagesDict.get("Kids");

		if (pagesArray == null) {
			// no kids in document, set to our new array
			PdfDictionary catalog = getCatalog();
			catalog.put("Pages", pageArray);
		} else {
			pagesArray.add(srcPagesRef);
			srcPagesDict.put("Parent", pagesDict.getReference());

			// The root Count grows by the number of appended pages. For example, 3 existing plus 5
			// appended gives 8.
			int newCount = PageRotation.getInt(pagesDict.get("Count")) + numPages;
			pagesDict.put("Count", new PdfNumber(newCount));
		}

		// merge docs destinations into current document
		Destinations.mergeDestinations(getCatalog(), inDoc.getCatalog(), destMappings);

		// Recreate destination vector
		destinations = new Destinations(getCatalog(), this);

		// fill with new pages and fire/document event
		for (int i = 0; i < numPages; i++) {
			// Destinations are rebuilt before the PDFPage objects are created because the
			// catalog's destinations changed in the merge. One placement event fires per new page,
			// carrying its final index.
			PdfDictionary pageDict = (PdfDictionary) pageArray.get(i);
			PDFPage page = new PDFPage(this, pageDict);
			pages.add(page);
			fireDocumentEvent(new DocumentEvent(this, 3, pages.size() - 1));
		}
	}

	/**
	 * Adds a new PDF page to the document and returns it.
	 * 
	 * @param pageWidth
	 *            width of the new page.
	 * @param pageHeight
	 *            height of the new page
	 * @return the new page
	 * @throws PDFException
	 */
	public PDFPage appendNewPage(float pageWidth, float pageHeight) throws PDFException {
		PDFPage newPage = new PDFPage(this, pageWidth, pageHeight);
		appendPage(newPage);
		return newPage;
	}

	/**
	 * <p>
	 * Appends a page to the PDF document.
	 * </p>
	 * 
	 * @param page
	 *            Page to copy in.
	 * @throws PDFException
	 */
	public void appendPage(PDFPage page) throws PDFException {
		checkAssemblePermission(this);
		checkAssemblePermission(page.getDocument());

		// A page already in this document is moved to the end. Its objects are kept because they
		// already live in this store.
		if (page.getDocument() == this) {
			// page is from this document
			int idx = pages.indexOf(page);
			if (idx != -1) {
				// page found in our current document, so remove reference
				// so we can append it. We don't have to remove the objects
				// for it since we need them in this doc.
				pages.remove(idx);
				PageTree.removePage(getPagesNode(), idx);
			}

			// append page to document
			pages.add(page);

			// tell the node that it is attached to this new document
			PageTree.appendPage(objectStore, getPagesNode(), page.m_PageDict, page.getPageRotation());
		} else {
			updateVersionFrom(page.getDocument());
			// Map objects of this document
			Hashtable pageObjectMap = buildPageObjectMap(this);

			// Map any references to pages
			Hashtable pageMappings = buildPageMappings(this);
			Hashtable destMappings = new Hashtable();
			// The page's resources are copied against maps built from this document before the
			// page dictionary itself is inserted.
			copyPageResources(pageObjectMap, pageMappings, page, destMappings);

			insertPageAt(page, -1, destMappings);
		}

		// fire an addition event for this page
		fireDocumentEvent(new DocumentEvent(this, 3, pages.size() - 1));
	}

	/**
	 * Returns the page index or -1 if page is not present within this document
	 * 
	 * @param page
	 *            PDFPage to test this document for
	 * @return page index, starting at 0, -1 if the given page is not part of
	 *         this document
	 */
	int indexOfPage(PDFPage page) {
		return pages.indexOf(page);
	}

	/**
	 * Creates the bookmark for the outlines of the catalog.
	 * 
	 * @param catalog
	 *            Catalog dictionary
	 * @param layerManager
	 *            Layer manager
	 * @param expandNodes
	 *            Set to true if nodes should be expanded by default, false
	 *            otherwise
	 * @return Bookmark object or null if there are no bookmarks
	 * @throws PDFException
	 */
	protected Bookmark createBookmarkTree(PdfDictionary catalog, LayerManager layerManager, boolean expandNodes)
			throws PDFException {
		PdfDictionary outlines = (PdfDictionary) catalog.get("Outlines");

		if (outlines != null) {
			return new OutlineBookmark(null, outlines, catalog, this, destinations, layerManager, expandNodes);
		} else {
			return null;
		}
	}

	/**
	 * Gets a color resource object reference for the given values. Equal keys
	 * are shared.
	 * 
	 * @param strokeAlpha
	 *            first value of the key
	 * @param fillAlpha
	 *            second value of the key
	 * @param blendMode
	 *            name of the blend mode
	 * @return an object reference to the color resource
	 */
	PdfObjectRef getColorResource(double strokeAlpha, double fillAlpha, String blendMode) throws PDFException {
		// the key takes the two values in reverse order
		ColorResourceKey newKey = new ColorResourceKey(fillAlpha, strokeAlpha, blendMode);

		// Equal keys are matched by equals in a linear search, and the first cached instance is
		// reused. Repeated requests therefore pass the same key object to the store.
		ColorResourceKey key = null;
		if (cachedColorKeys != null) {
			// look in the array of color keys for this key
			for (int i = 0; i < cachedColorKeys.size(); i++) {
				ColorResourceKey candidateKey = (ColorResourceKey) cachedColorKeys.get(i);

				if (candidateKey.equals(newKey)) {
					// we found our key
					key = candidateKey;
					break;
				}
			}
		} else {
			cachedColorKeys = new Vector();
		}

		if (key == null) {
			key = newKey;
			cachedColorKeys.add(key);
		}

		// The cache list is created on the first call and only ever grows.
		return objectStore.addObject(key);
	}
	
	/**
     * Adds an Image object to the document.
     * 
     * @param src
     *      The Bitmap object from Android API
     * @param param
     *      The parameter containing the values for image conversion and compression
     * @return
     *      The PdfObjectRef for the image added to the object list of the document
     * @throws PDFException
     *      During an error situation
     * @throws IOException
     */
    PdfObjectRef addImage(Bitmap src, ImageParam param) throws PDFException, IOException {
        // 72 dpi, so one bitmap pixel becomes one point in the document
        ImageXObject image = new ImageXObject(src, 72, 72, param.getCompression(), param.getQuality());
        return objectStore.addObject(image);
    }

	/**
	 * Gets the Helvetica font used for the demo watermark.
	 */
	final PdfObjectRef getHelveticaFont(ObjectStore store) {
		// The font is created once per document. The store argument is used only on that first
		// call, and later calls return the cached reference whatever store is passed.
		if (helveticaFont == null) {

			PdfDictionary fontDict = new PdfDictionary();
			fontDict.put("Type", new PdfName("Font"));
			fontDict.put("Subtype", new PdfName("Type1"));
			PdfName fontName = new PdfName("Helvetica");
			fontDict.put("Name", fontName);
			fontDict.put("BaseFont", fontName);
			fontDict.put("Encoding", new PdfName("WinAnsiEncoding"));
			
			helveticaFont = store.addObject(fontDict);
		}

		return helveticaFont;
	}

	/**
	 * Gets a font resource for the font from the font cache. If the font is
	 * not present in the cache, the font is written to the object store and
	 * added to the cache.
	 * 
	 * @param font
	 *            PDFFont representing the current font we want to write out.
	 * @return reference to the pdf font dictionary held in the object store,
	 *         null if the font has no name
	 */
	PdfObjectRef getFontResource(PDFFont font) {
		// Fonts are cached by base font name, so two PDFFont objects with the same base name share
		// one dictionary. A font without a base name yields null and is not cached.
		PdfObjectRef oref = (PdfObjectRef) fontCache.get(FontNames.getBaseFontName(font));
		if (oref == null) {

			String baseFontName = FontNames.getBaseFontName(font);
			if (baseFontName == null) {
				return null;
			} else {
				oref = (PdfObjectRef) fontCache.get(baseFontName);
				if (oref != null)
					return oref;
			}

			PdfDictionary fontDict = new PdfDictionary();
			fontDict.put("Type", new PdfName("Font"));
			fontDict.put("Subtype", new PdfName("Type1"));

			PdfName fontName = new PdfName(baseFontName);
			fontDict.put("Name", fontName);
			fontDict.put("BaseFont", fontName);

			// symbol fonts get no WinAnsiEncoding entry
			if (!"ZapfDingbats".equalsIgnoreCase(font.getFontName()) && !"Symbol".equalsIgnoreCase(font.getFontName())) {
				fontDict.put("Encoding", new PdfName("WinAnsiEncoding"));
			}

			font.embed(fontDict);
			oref = objectStore.addObject(fontDict);

			// The cache key is the base font name, while the encoding check above uses
			// getFontName, compared case-insensitively.
			fontCache.put(FontNames.getBaseFontName(font), oref);
		}

		return oref;
	}

	/**
	 * Fires the document event to all registered listeners
	 * 
	 * @param e
	 *            Event to fire
	 */
	void fireDocumentEvent(DocumentEvent e) {
		// Listeners are called in registration order on the calling thread. An exception from one
		// listener propagates and stops delivery to the later ones.
		for (int i = 0; i < documentListeners.size(); i++) {
			DocumentChangeListener dcl = (DocumentChangeListener) documentListeners.get(i);
			dcl.documentChanged(e);
		}
	}

	/**
	 * Returns the destination array specific to the open action dictionary
	 * found in the document catalog.
	 * 
	 * @param catalog
	 *            root document catalog
	 * @return the destination array for the open action or null if the catalog
	 *         does not contain valid open action information.
	 * @throws PDFException
	 */
	PdfArray getOpenDestination(PdfDictionary catalog) throws PDFException {
		PdfObject openAction = catalog.get("OpenAction");

		if (openAction != null) {
			if (openAction instanceof PdfDictionary) {
				PdfDictionary goActionDict = findGoToAction((PdfDictionary) openAction);

				if (goActionDict != null) {
					// For a GoTo action, its D entry is returned when it is a destination array.
					PdfObject dest = goActionDict.get("D");
					return dest instanceof PdfArray ? (PdfArray) dest : null;
				}
			} else if (openAction instanceof PdfArray) {
				// An OpenAction given directly as an array is already a destination and is
				// returned as is.
				return (PdfArray) openAction;
			}
		}

		return null;
	}

	/**
	 * Gets the gray watermark form, creating it on first use.
	 */
	protected PdfObjectRef getGrayWatermark() throws PDFException {
		if (grayWatermark == null) {
			// The form spans 612 x 792 points, a US Letter page. It is built once per document and
			// the reference is cached.
			ContentCanvas pdcr = new ContentCanvas(this, null, new RectF(0f, 0f, 612f, 792f));
			FormXObject form = pdcr.createForm();
			// The fill colour is appended before the watermark content so the content is drawn in
			// this gray.
			form.appendContent(new String("0.85 0.85 0.85 rg\n").getBytes());
			form.appendContent(WatermarkContent.getGrayContent());

			// write out the watermark to the PDF
			form.putEntry("Subtype", new PdfName("Form"));
			grayWatermark = getObjectStore().addObject(form);
		}

		return grayWatermark;
	}

	/**
	 * Clears encryption/password protection from the document. Nothing is done
	 * if the document is not encrypted.
	 * 
	 * @param userPassword
	 *            password used to open the file.
	 * @throws PDFException
	 *             Thrown if the document cannot be unencrypted.
	 */
	public void clearSecurity(String userPassword) throws PDFException {
		EncryptionHandler encryptInfo = objectStore.getEncryptionHandler();

		if (encryptInfo != null) {
			// Authentication happens before the encryption is removed. Event type 7 is also fired
			// by setSecurity.
			encryptInfo.authenticate(userPassword);
			objectStore.removeEncryption();
			fireDocumentEvent(new DocumentEvent(this, 7, 0));
		}
	}

	/**
	 * Creates a new root bookmark folder that all other root level bookmarks
	 * must be added to.
	 * 
	 * @return the root bookmark
	 * @throws PDFException
	 */
	public Bookmark createRootBookmark() throws PDFException {

		PdfDictionary rootBookmarkDict = new PdfDictionary();
		rootBookmarkDict.put("Type", new PdfName("Outlines"));
		rootBookmarkDict.put("Count", new PdfNumber(0));

		PdfDictionary catalog = (PdfDictionary) objectStore.getTrailer().get("Root");
		// Any existing Outlines entry in the catalog is replaced by this new empty root.
		rootBookmark = new OutlineBookmark(null, rootBookmarkDict, catalog, this, destinations, layerManager, true);
		PdfObjectRef rootBookmarkRef = objectStore.addObject(rootBookmarkDict);

		catalog.put("Outlines", rootBookmarkRef);

		return rootBookmark;
	}

	/**
	 * Get the reference to the AcroForm of this document
	 * 
	 * @return AcroForm reference, null if the catalog has no AcroForm entry
	 * @throws PDFException
	 */
	PdfObjectRef getAcroFormRef() throws PDFException {
		PdfObject acroForm = getCatalog().get("AcroForm");

		if (acroForm == null) {
			return null;
		} else if (!(acroForm instanceof PdfObjectRef)) {
			// make the acro form an indirect object
			return getCatalog().putReference("AcroForm", acroForm);
		} else {
			return (PdfObjectRef) acroForm;
		}
	}

	/**
	 * Removes a page from the document and removes the references to that page
	 * in the document.
	 * 
	 * @param pageIndex
	 *            index of the page to remove.
	 * @throws PDFException
	 *             thrown if the page could not be removed successfully.
	 */
	public void deletePage(int pageIndex) throws PDFException {
		removePage(pageIndex, true, true);
	}

	/**
	 * Determines if the document uses a watermark. This is intended to be
	 * overridden by sub-classes of this class.
	 * 
	 * @return false
	 */
	protected boolean usesWatermark() {
		return false;
	}

	/**
	 * creates a form and returns the form object containing all the fields
	 * 
	 * @return the form for the document
	 */
	DocumentAcroForm createAcroForm() throws PDFException {
		// Any previous form is replaced, and the catalog's AcroForm entry is pointed at the new
		// form's dictionary.
		acroForm = new DocumentAcroForm(this);

		getCatalog().putReference("AcroForm", acroForm.getDictionary());

		return acroForm;
	}

	/**
	 * Flattens the form fields of all pages and removes the AcroForm.
	 * 
	 * @param onlyChecked
	 *            first flag passed to each page
	 * @param onlyVisible
	 *            second flag passed to each page
	 * @throws PDFException
	 *             thrown if the document cannot be updated.
	 */
	public void flattenFields(boolean onlyChecked, boolean onlyVisible) throws PDFException {
		PDFPermissions perms = getPermissions();
		if (perms != null && !perms.ownerPasswordEntered() && !perms.isChangeDocumentAllowed())
			throw new PDFPermissionException("No permission to change document");

		// flatten the fields for each page
		for (int pageno = 0; pageno < getPageCount(); pageno++) {
			getPage(pageno).flattenFields(onlyChecked, onlyVisible);
		}

		// Remove acroform
		PdfDictionary catalog = (PdfDictionary) objectStore.getTrailer().get("Root");
		// The modified flag is set only if an AcroForm entry was actually removed. The in-memory
		// form is cleared in every case.
		if (catalog != null && catalog.get("AcroForm") != null) {
			catalog.remove("AcroForm");
			modified = true;
			CatalogUtil.removeFormEntries(catalog);
		}
		acroForm = null;

	}

	/**
	 * @return internal acroform
	 */
	DocumentAcroForm getExistingAcroForm() {
		return acroForm;
	}

	/**
	 * Returns the collection of all form fields, or null if there are no form
	 * fields in the document
	 * 
	 * @return AcroForm object
	 */
	public AcroForm getAcroForm() {
		return acroForm;
	}

	/**
	 * Returns all the destinations of this document.
	 * 
	 * @return the destinations
	 */
	public Destinations getDestinations() {
		return destinations;
	}
	
	public DocumentInfo getDocumentInfo(){
		return documentInfo;
	}

	/**
	 * Gets the embedded files associated with this document
	 * 
	 * @return embedded files
	 */
	public Vector<IEmbeddedFile> getEmbeddedFiles() {
		if (embeddedFiles != null)
			return embeddedFiles.getFiles();
		return null;
	}

	/**
	 * Get the encryption algorithm used to encrypt the document.
	 * 
	 * @return The encryption algorithm used to encrypt the document, null if
	 *         the document is not encrypted.
	 */
	public String getEncryptionAlgorithm() {
		final EncryptionHandler encryptInfo = objectStore.getEncryptionHandler();
		return encryptInfo != null ? encryptInfo.getCryptFilter().getName() : null;
	}

	/**
	 * Get the key length used for encrypting the document
	 * 
	 * @return the length used in the encryption algorithm, 0 if the document
	 *         is unencrypted or the length could not be read
	 */
	public int getEncryptionLength() {
		try {
			EncryptionHandler encryptInfo = objectStore.getEncryptionHandler();
			return encryptInfo != null ? encryptInfo.getKeyLength() : 0;
		} catch (PDFException e) {
			return 0;
		}

	}

	/**
	 * If the document is file-backed, i.e., PDFSource is derived from
	 * FilePDFSource or MBBPDFSource, returns the File that represents the
	 * document. Null otherwise.
	 *
	 * @return File that represents document file or null if the document came from
	 *         a different source
	 */
	public File getFile() {
		PDFSource pdfSource = getPDFSource();
		if (pdfSource instanceof FilePDFSource) {
			return ((FilePDFSource) pdfSource).getFile();
		} else if (pdfSource instanceof MBBPDFSource) {
			return ((MBBPDFSource) pdfSource).getFile();
		} else {
			return null;
		}
	}

	/**
	 * @return modified file ID for the document. If no file ID exists,
	 *         &lt;Unknown&gt; is returned.
	 */
	public String getFileModifiedID() {
		try {
			PdfObject idarrayObj = objectStore.getTrailer().get("ID");
			if (idarrayObj != null && idarrayObj instanceof PdfArray) {
				PdfArray idarray = (PdfArray) idarrayObj;
				// This is the second ID entry as hex. It is "<Unknown>" when the ID is missing,
				// not an array, shorter than two entries or unreadable.
				if (idarray.size() > 1 && idarray.get(1) != null
						&& idarray.get(1) instanceof PdfString)
					return ((PdfString) idarray.get(1)).toHexString();
			}
		} catch (PDFException ignored) {}

		return "<Unknown>";
	}

	/**
	 * @return original file ID for document. If no file ID exists,
	 *         &lt;Unknown&gt; is returned.
	 */
	public String getFileOriginalID() {
		try{
			PdfObject idarrayObj = objectStore.getTrailer().get("ID");
			if (idarrayObj != null && idarrayObj instanceof PdfArray) {
				PdfArray idarray = (PdfArray) idarrayObj;
				// This is the first ID entry as hex, with the same fallback to "<Unknown>".
				if (idarray.size() > 0 && idarray.get(0) != null
						&& idarray.get(0) instanceof PdfString)
					return ((PdfString) idarray.get(0)).toHexString();
			}
		} catch (PDFException ignored) {}

		return "<Unknown>";
	}

	/**
	 * Returns the document layer at an index
	 * 
	 * @param layerNum
	 *            Index of the layer to retrieve
	 * @return Layer
	 */
	public Layer getLayer(int layerNum) {
		return layerManager.getLayer(layerNum);
	}

	/**
	 * @return Returns the number of layers in this document
	 */
	public int getLayerCount() {
		return layerManager.getLayerCount();
	}

	/**
	 * @return Returns the layerManager.
	 */
	public LayerManager getLayerManager() {
		return layerManager;
	}

	/**
	 * @return Returns the objectStore.
	 */
	public ObjectStore getObjectStore() {
		return objectStore;
	}

	/**
	 * Gets the version of the PDF file format as a string, for example "1.4".
	 * 
	 * @return PDF file format version eg,"1.4"
	 */
	public String getPDFFileVersion() {
		return objectStore.getMajorVersion() + "." + objectStore.getMinorVersion();
	}

	/**
	 * Gets the input source that is storing the PDF data
	 * 
	 * @return The input source
	 */
	public PDFSource getPDFSource() {
		return objectStore.getSource();
	}

	/**
	 * Gets the specified page of the document
	 * 
	 * @param index
	 *            The page index, staring at 0
	 * @return The internal page object
	 */
	public PDFPage getPage(int index) {
		return pages.get(index);
	}

	/**
	 * Returns the number of pages in this document
	 * 
	 * @return number of pages in the document.
	 */
	public int getPageCount() {
		return pages.size();
	}

	/**
	 * Gets the permissions for the document
	 * 
	 * @return permissions for the document
	 */
	public final PDFPermissions getPermissions() {
		// This never returns null. An unencrypted document, or a failure to read the handler,
		// gives a default PDFPermissions.
		try {
			EncryptionHandler encryptInfo = objectStore.getEncryptionHandler();
			return encryptInfo != null ? encryptInfo.getPermissions() : new PDFPermissions();
		} catch (PDFException e) {
			return new PDFPermissions();
		}
	}

	/**
	 * Returns the print settings for the document.
	 * 
	 * @return printer settings for the PDF file
	 */
	public PrintSettings getPrintSettings() {
		return printSettings;
	}

	/**
	 * Returns the bookmarks (outlines) for the document. If no bookmarks are
	 * found null is returned.
	 * 
	 * @return the root bookmark for the document, null if no bookmarks
	 *         exist.
	 * @throws PDFException
	 */
	public Bookmark getRootBookmark() throws PDFException {
		// A document without outlines gets null, which is not cached, so the catalog is checked
		// again on every call.
		if (rootBookmark == null) {
			PdfDictionary catalog = getCatalog();
			rootBookmark = createBookmarkTree(catalog, layerManager, true);
		}

		return rootBookmark;
	}

	/**
	 * @return all the text within the document as a string, the text of the
	 *         pages separated by new lines.
	 */
	public String getText() throws PDFException {
		StringBuffer buffer = new StringBuffer();
		for (int pageno = 0; pageno < getPageCount(); pageno++) {
			buffer.append(getText(pageno));
			// Pages are joined with "\n" and nothing is added after the last page. Three pages
			// give two newlines, and an empty document gives "".
			if (pageno != getPageCount() - 1) {
				buffer.append("\n");
			}
		}
		return buffer.toString();
	}

	/**
	 * Extracts the text as a string from supplied page number.
	 * 
	 * @param pageno
	 *            Page index, starting at 0
	 * @return String of all page text
	 * @throws PDFException
	 *             thrown if text extraction is not permitted or the page
	 *             number is invalid.
	 */
	public String getText(int pageno) throws PDFException {
		PDFPermissions perms = getPermissions();
		if (perms != null && !perms.ownerPasswordEntered() && !perms.isExtractTextGraphicsAllowed())
			throw new PDFPermissionException("No Permission To Extract Text");

		Vector textElements = getPageTextElements(pageno);

		TextExtractor extractor = new TextExtractor(textElements);
		String pageText = extractor.getText();

		if (Log.isDemo() && pageText != null) {
			StringBuffer buff = new StringBuffer();
			// The tokenizer returns the delimiters as tokens too, so the counter advances on
			// spaces and punctuation as well as words.
			StringTokenizer tokens = new StringTokenizer(pageText, " ,/\";\n><():?&\'", true);
			int value = 1;
			while (tokens.hasMoreTokens()) {
				String nxtToken = tokens.nextToken();
				// In demo mode the 25th, 50th, ... token is replaced with "DEMO", but only if it
				// is a word. A delimiter at that position is left as is.
				if (" ,/\";\n><():?&\'".indexOf(nxtToken) == -1 && value % 25 == 0) {
					// if this is not a delimiter we count it as a word to
					// change
					nxtToken = "DEMO";
				}
				buff.append(nxtToken);
				value++;
			}
			return buff.toString();
		} else {
			return pageText;
		}
	}

	/**
	 * @return all the words in the document as a Vector
	 * @throws PDFException
	 */
	public Vector getWords() throws PDFException {
		Vector txtWords = new Vector();
		int pageno = 0;
		while (pageno < getPageCount()) {
			txtWords.addAll(getWords(pageno));
			pageno += 1;
		}
		return txtWords;
	}

	/**
	 * Gets the words on the page. This returns all the words as vector.
	 * 
	 * @param pageno
	 *            Page index, starting at 0
	 * @return Words vector
	 * @throws PDFException
	 *             if the page number is not valid
	 */
	public Vector getWords(int pageno) throws PDFException {
		Vector textElements = getPageTextElements(pageno);
		TextExtractor extractor = new TextExtractor(textElements);
		Vector _words = extractor.getWords();

		if (Log.isDemo() && _words != null) {

			// In demo mode the words at indices 20, 40, 60, ... become "Demo". Indices 0 to 19 are
			// never changed.
			for (int i = 20; i < _words.size(); i += 20) {
				_words.set(i, "Demo");
			}
			return _words;
		} else {
			return _words;
		}
	}

	/**
	 * @return the blue watermark obj reference.
	 * @throws PDFException
	 */
	protected PdfObjectRef getBlueWatermark() throws PDFException {
		if (blueWatermark == null) {
			// Same as the gray watermark, but with a blue fill colour. Built once and cached.
			ContentCanvas pdcr = new ContentCanvas(this, null, new RectF(0f, 0f, 612f, 792f));
			FormXObject form = pdcr.createForm();
			form.appendContent(new String("0 0.17 0.65 rg\n").getBytes());
			form.appendContent(WatermarkContent.getBlueContent());

			// write out the watermark to the PDF
			form.putEntry("Subtype", new PdfName("Form"));
			blueWatermark = getObjectStore().addObject(form);
		}

		return blueWatermark;
	}

	/**
	 * @return true if the catalog has an Outlines entry.
	 */
	public boolean hasBookmarks() throws PDFException {
		return getCatalog().containsKey("Outlines");
	}

	/**
	 * Checks if any required field of the document is empty.
	 * 
	 * @return True if there are any empty mandatory fields in the document
	 */
	public boolean hasEmptyMandatoryField() {
		if (acroForm != null) {
			Vector fieldList = acroForm.getFieldList();
			if (fieldList != null) {
				for (int i = 0; i < fieldList.size(); i++) {
					FormField field = (FormField) fieldList.get(i);
					if (field.isRequired() && field.isEmpty()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns if there was an open password to open the document with.
	 * 
	 * @return true if there is an open password for the document
	 */
	public boolean hasOpenPassword() {
		try {
			EncryptionHandler encryptInfo = objectStore.getEncryptionHandler();
			return encryptInfo != null ? encryptInfo.hasOpenPassword() : false;
		} catch (PDFException e) {
			return false;
		}
	}

	/**
	 * Returns if there is a permissions password protecting the document.
	 * 
	 * @return true if there is a permission password on the document, false
	 *         otherwise
	 */
	public boolean hasPermissionsPassword() {
		try {
			EncryptionHandler encryptInfo = objectStore.getEncryptionHandler();
			return encryptInfo != null ? encryptInfo.hasPermissionsPassword() : false;
		} catch (PDFException e) {
			return false;
		}
	}

	/**
	 * Inserts a new blank page into the document
	 * 
	 * @param pageWidth
	 *            width of the new page.
	 * @param pageHeight
	 *            height of the new page
	 * @param pageIndex
	 *            Page location where to insert the new page. If pageIndex is
	 *            not within the valid range of the document pages, then the
	 *            page is inserted at either the beginning or end of the
	 *            document, depending on the value.
	 * @return the new page object reference.
	 * @throws PDFException
	 */
	public PDFPage insertNewPage(float pageWidth, float pageHeight, int pageIndex) throws PDFException {

		PDFPage newPage = new PDFPage(this, pageWidth, pageHeight);
		insertPage(newPage, pageIndex);
		return newPage;
	}

	/**
	 * Inserts a page at the specified location within the current document.
	 * 
	 * @param srcPage
	 *            Page to insert
	 * @param destIndex
	 *            Index to insert page before. Values out of range place the
	 *            page at the beginning or the end.
	 * @throws PDFException
	 *             Thrown if the document is encrypted and does not allow for
	 *             the assembly of pages from a document.
	 */
	public void insertPage(PDFPage srcPage, int destIndex) throws PDFException {
		placePage(srcPage, destIndex, true);
	}

	/**
	 * Determines if the document has been modified.
	 * 
	 * @return True if the PDF document has been modified
	 */
	public boolean isDocumentModified() {
		return objectStore.isModified();
	}

	/**
	 * @return true if the document is encrypted.
	 */
	public boolean isEncrypted() {
		return objectStore.getEncryptionHandler() != null;
	}

	/**
	 * @return true if the catalog has a Collection entry, false otherwise.
	 */
	public boolean isPortfolio() throws PDFException {
		PdfDictionary catalog = getCatalog();
		return catalog.getDirect("Collection") != null;
	}

	/**
	 * Moves a page from oldPageIndex to newPageIndex.
	 * 
	 * @param oldPageIndex
	 *            Page Number of old page to move
	 * @param newPageIndex
	 *            Index to move page to
	 * @throws PDFException
	 */
	public void movePage(int oldPageIndex, int newPageIndex) throws PDFException {
		// no change in position, so stop working
		if (oldPageIndex == newPageIndex) {
			// Moving a page fires two events: a removal (type 4), then a placement (type 3).
			// References to the page are kept because clearRef is false.
			return;
		}

		// Out-of-range indices return silently instead of throwing. Because the page is removed
		// first, newPageIndex refers to the list after removal. For example, with 5 pages, moving
		// 1 to 3 leaves the page at index 3 of the final 5-page list.
		if (oldPageIndex < 0 || newPageIndex < -1 || oldPageIndex > getPageCount() - 1 || newPageIndex > getPageCount() - 1) {
			return;
		}

		// get the old page
		PDFPage oldPage = getPage(oldPageIndex);

		// remove the page from its position, keeping the references to it
		removePage(oldPageIndex, false, true);

		// add the page back at the new location.
		placePage(oldPage, newPageIndex, false);
	}

	/**
	 * Remove the specified document change listener from listening to this
	 * document.
	 * 
	 * @param dcl
	 *            a document change listener
	 */
	public void removeDocumentListener(DocumentChangeListener dcl) {
		documentListeners.remove(dcl);
	}

	/**
	 * Removes a file embedded in the document.
	 * 
	 * @param embedFile
	 *            Embedded file to remove
	 * @return True if the file was successfully removed from the document.
	 * @throws IOException
	 * @throws PDFException
	 */
	public boolean removeEmbeddedFile(IEmbeddedFile embedFile) throws IOException, PDFException {
		PdfDictionary catalog = (PdfDictionary) objectStore.getTrailer().get("Root");
		boolean existed = embeddedFiles.removeFile(embedFile, catalog);
		if (existed) {
			embeddedFiles.getFiles().remove(embedFile);
			fireDocumentEvent(new DocumentEvent(this, 15, -1, embedFile));
		}

		return existed;
	}

	/**
	 * Saves a copy of the document into the specified output stream.
	 * 
	 * @param out
	 *            OutputStream to save the document into
	 * @throws IOException
	 *             thrown if the document could not be written
	 * @throws PDFException
	 */
	public void saveCopy(OutputStream out) throws IOException, PDFException {

		// preload the page node for writing all pages correctly
		PdfDictionary pagesNode = getPagesNode();

		// update each page before writing
		for (int pageno = 0; pageno < pages.size(); pageno++) {
			// Each page is prepared against the pages node loaded above, so a missing root node is
			// created before any page needs it.
			PDFPage page = pages.elementAt(pageno);
			page.prepareForSave(pagesNode);
			// The demo watermark uses the helveticaFont field, which is set only when the document
			// was created or loaded in demo mode.
			if (Log.isDemo())
				page.addDemoWatermark(helveticaFont);
		}

		// if a form exists, set write values out to each field
		if (acroForm != null) {
			// Next, the local modified flag is forced true for the write and reset afterwards. The
			// object store's own modified state is not reset here, unlike saveDocument, and the
			// stream is left open for the caller.
			acroForm.writeFieldValues();
		}

		// signal a modification took place even it has not really taken place
		modified = true;

		// write out the document data
		objectStore.write(out, modified);

		// documents needs to reset the modified value back to false
		modified = false;
	}

	/**
	 * Saves a copy of the document to a file.
	 * 
	 * @param filePath
	 *            File location to save data in
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveCopy(String filePath) throws IOException, PDFException {

		// The file stream is closed even when saving fails.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			saveCopy(fos);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Saves the document back into the source it was originally read from.
	 * 
	 * @throws IOException
	 *             thrown if the document could not be written
	 * @throws PDFException
	 *             thrown if the source cannot be saved to or the document
	 *             could not be saved successfully.
	 */
	public void saveDocument() throws IOException, PDFException {
		// The source is checked before anything is prepared, so an unsavable source leaves the
		// pages and form untouched.
		if (!objectStore.getSource().canSave()) {
			throw new PDFException("Unable to save document back to its source.");
		}
		for (int pageno = 0; pageno < pages.size(); pageno++) {
			PDFPage page = pages.elementAt(pageno);
			page.prepareForSave(getPagesNode());
			if (Log.isDemo()) {
				page.addDemoWatermark(helveticaFont);
			}
		}
		if (acroForm != null) {
			acroForm.writeFieldValues();
		}
		objectStore.saveToSource();
		modified = false;
		// Both the local flag and the store's flag are cleared after a save back to the source.
		objectStore.setModified(false);
	}

	/**
	 * Saves the document to the specified file
	 * 
	 * @param filePath
	 *            File to save this document to
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveDocument(String filePath) throws IOException, PDFException {
		saveCopy(filePath);
	}

	/**
	 * Sets the initial page to open this document on. The index is limited to
	 * the range of pages.
	 * 
	 * @param pageno
	 * @throws PDFException
	 */
	public void setInitialPage(int pageno) throws PDFException {
		if (pageno < 0) {
			pageno = 0;
		}
		// The index is clamped to the page range. For example, with 5 pages, -2 becomes 0 and 7
		// becomes 4.
		initialPage = (pageno + 1) > pages.size() ? pages.size() - 1 : pageno;
		// This rewrites the OpenAction so that it targets the new initial page with the current
		// magnification.
		setMagnification(magnification);
	}

	/**
	 * Sets the document as modified or not
	 * 
	 * @param modified
	 */
	public void setIsDocumentModified(boolean modified) {
		objectStore.setModified(modified);
	}

	/**
	 * Sets the magnification the document opens with. For example:
	 * <ul>
	 * <li>PDFDocument.MAGNIFICATION_FIT_ACTUAL
	 * <li>PDFDocument.MAGNIFICATION_FIT_HEIGHT
	 * <li>PDFDocument.MAGNIFICATION_FIT_PAGE
	 * <li>PDFDocument.MAGNIFICATION_FIT_VISIBLE
	 * <li>PDFDocument.MAGNIFICATION_FIT_WIDTH
	 * </ul>
	 * 
	 * @param magStr
	 *            sets the magnification for the document destination. This
	 *            value can be one of the static values shown in the documented
	 *            list above or a percentage value.
	 * @throws PDFException
	 */
	public void setMagnification(String magStr) throws PDFException {
		// remove open action if set to empty magnification
		if (PageRotation.isEmpty(magStr) && initialPage == 0) {
			// With no magnification and the first page as target, the OpenAction is dropped
			// entirely instead of writing a destination.
			PdfDictionary catalog = getCatalog();
			catalog.remove("OpenAction");
			magnification = null;
			return;
		}

		PdfArray docDest = null;
		// The destination always starts with the reference of the page selected by setInitialPage.
		PDFPage openPage = getPage(initialPage);
		docDest = new PdfArray();
		// The page number. resolve to a page reference
		PdfObjectRef pgref = openPage.getPageDict().getReference();
		docDest.add(pgref);

		boolean isNumber = true;
		// note that zoom must be taken as a percentage
		double zoom = 1.0;
		// A numeric string is a percentage. "150" gives a zoom of 1.5 and the destination [page
		// /XYZ 0 top 1.5]. A null magStr also lands in the catch and counts as not a number.
		try {
			zoom = Double.parseDouble(magStr);
			zoom = zoom / 100;
		} catch (Exception ex) {
			isNumber = false;
		}

		if (isNumber) {
			try {
				PdfName xyz = new PdfName("XYZ");
				PdfNumber zero = new PdfNumber(0);
				// The crop box height is used as the top coordinate, so the view opens at the top
				// edge of the page.
				PdfReal yStart = new PdfReal(openPage.getCropBox().height());
				PdfReal zoomValue = new PdfReal(zoom);
				docDest.add(xyz);
				docDest.add(zero);
				docDest.add(yStart);
				docDest.add(zoomValue);
			} catch (Exception ex) {
				// ignored
			}
		}

		// With no magnification but a page other than the first, the destination is [page /XYZ
		// null null null], which keeps the current view position and zoom.
		if (magStr == null || magStr.equals("")) {
			docDest.add(new PdfName("XYZ"));
			docDest.add(new PdfNull());
			docDest.add(new PdfNull());
			docDest.add(new PdfNull());

		} else if (magStr.equals(MAGNIFICATION_FIT_ACTUAL)) {
			PdfName xyz = new PdfName("XYZ");
			PdfNumber zero = new PdfNumber(0);
			PdfReal yStart = new PdfReal(openPage.getCropBox().height());
			PdfReal zoomValue = new PdfReal(1.0);
			docDest.add(xyz);
			docDest.add(zero);
			docDest.add(yStart);
			docDest.add(zoomValue);

		} else if (magStr.equals(MAGNIFICATION_FIT_HEIGHT)) {
			PdfName fitV = new PdfName(MAGNIFICATION_FIT_HEIGHT);
			PdfNumber leftVal = new PdfNumber(0);
			docDest.add(fitV);
			docDest.add(leftVal);

		} else if (magStr.equals(MAGNIFICATION_FIT_PAGE)) {
			PdfName fit = new PdfName(MAGNIFICATION_FIT_PAGE);
			docDest.add(fit);

		} else if (magStr.equals(MAGNIFICATION_FIT_VISIBLE)) {
			PdfName fitBH = new PdfName(MAGNIFICATION_FIT_VISIBLE);
			PdfReal yStart = new PdfReal(openPage.getCropBox().height());
			docDest.add(fitBH);
			docDest.add(yStart);

		} else if (magStr.equals(MAGNIFICATION_FIT_WIDTH)) {
			PdfName fitH = new PdfName(MAGNIFICATION_FIT_WIDTH);
			PdfReal yStart = new PdfReal(openPage.getCropBox().height());
			docDest.add(fitH);
			docDest.add(yStart);
		} else if (!isNumber) {
			// Only the five MAGNIFICATION_ constants or a number are accepted. Anything else
			// throws, and the catalog is left unchanged.
			throw new IllegalArgumentException("Invalid value: " + magStr);
		}

		// The string is stored as given. For example, "150" stays "150" and not 1.5.
		magnification = magStr;

		// mark the open action
		PdfDictionary actionDict = new PdfDictionary();
		actionDict.put("S", new PdfName("GoTo"));
		actionDict.put("D", docDest);

		// A new GoTo action object is stored and the catalog points at it. Any earlier OpenAction
		// entry is replaced.
		PdfObjectRef actionDictRef = objectStore.addObject(actionDict);
		getCatalog().put("OpenAction", actionDictRef);
	}

	/**
	 * Sets the page layout the document is displayed in when opened. It is
	 * best to pass one of the PDFDocument.PAGELAYOUT_ values.
	 * 
	 * @param layout
	 *            Page layout preference to set for the document. A value of
	 *            null will remove the current page layout.
	 * @throws PDFException
	 */
	public void setPageLayout(String layout) throws PDFException {
		// Null removes the catalog entry. Any other string is written as a name, with no check
		// against the PAGELAYOUT_ values.
		if (layout != null) {
			getCatalog().put("PageLayout", new PdfName(layout));
		} else {
			getCatalog().remove("PageLayout");
		}

		pageLayout = layout;
	}

	/**
	 * Sets the page mode the document is displayed in when opened. It is best
	 * to pass one of the PDFDocument.PAGEMODE_ values.
	 * 
	 * @param mode
	 *            Value of the page mode. A value of null will remove the
	 *            current page mode.
	 */
	public void setPageMode(String mode) throws PDFException {
		if (mode != null) {
			// Set the page mode to the new value passed in.
			getCatalog().put("PageMode", new PdfName(mode));
		} else {
			// Remove the Page Mode field.
			getCatalog().remove("PageMode");
		}

		pageMode = mode;
	}

	/**
	 * Sets the print settings of the document.
	 * 
	 * @param printSettings
	 *            a set of print settings for the document.
	 */
	public void setPrintSettings(PrintSettings printSettings) {
		this.printSettings = printSettings;
	}

	/**
	 * Sets the password protection, encryption level, and permissions on the
	 * document.
	 * 
	 * @param userPassword
	 *            Password user should enter to open the document
	 * @param ownerPassword
	 *            Password required for the user to gain full access
	 * @param permissions
	 *            Permissions of the user, this cannot be null.
	 * @param algorithm
	 *            passed to the current encryption handler, if the document is
	 *            already encrypted
	 * @param keyLength
	 * @throws PDFException
	 *             thrown if the encryption cannot be set
	 */
	public void setSecurity(String userPassword, String ownerPassword, PDFPermissions permissions, String algorithm,
			int keyLength) throws PDFException {
		// If the document is already encrypted, the current handler is authenticated before new
		// security is set.
		EncryptionHandler encryptInfo = objectStore.getEncryptionHandler();

		if (encryptInfo != null) {
			encryptInfo.authenticate(algorithm);
		}

		// Determine the file ID.
		PdfDictionary trailer = objectStore.getTrailer();
		PdfArray idarray = (PdfArray) trailer.get("ID");

		// A missing ID gets a fresh one, because the first ID string is needed as input to the
		// encryption below.
		if (idarray == null) {
			idarray = createFileId();
			trailer.put("ID", idarray);
		}

		PdfString firstIDStr = (PdfString) idarray.get(0);

		// An ID entry stored as an indirect reference is replaced by a direct array. The second
		// entry is taken from the old array or copied from the first.
		if (trailer.getDirect("ID") instanceof PdfObjectRef) {
			// The file ID is a reference, replace by an array

			PdfArray newArray = new PdfArray();
			newArray.add(firstIDStr);

			PdfString secondIDStr = new PdfString(firstIDStr.getBytes(), PdfString.TYPE_HEX);

			if (idarray.size() > 1 && idarray.get(1) instanceof PdfString) {
				secondIDStr = (PdfString) idarray.get(1);
				secondIDStr.setType(PdfString.TYPE_HEX);
			}

			newArray.add(secondIDStr);
			trailer.put("ID", newArray);
		}

		// By the time this throws, the trailer's ID entry may already have been added or
		// rewritten.
		if (permissions == null) {
			throw new PDFException("Null permissions object is invalid");
		}

		// The bytes of the first ID entry are what the store uses as the file ID.
		objectStore.setSecurity(userPassword, ownerPassword, permissions, firstIDStr.getBytes(), keyLength);

		// fire an event that the document was secured
		fireDocumentEvent(new DocumentEvent(this, 7, 0));
	}

	/**
	 * Signs the document and saves it.
	 * 
	 * @param signatureField
	 *            Signature field to sign
	 * @param si
	 *            Signing info
	 * @param signatureName
	 *            passed to the object store with the signature
	 * @throws IOException
	 * @throws PDFException
	 */
	public void signDocument(SignatureField signatureField, SigningInformation si, String signatureName) throws IOException,
			PDFException {

		// These asserts only run when assertions are enabled. Otherwise a missing form fails at
		// the first use of acroForm.
		assert (signatureField != null) : "Signature field is null";
		assert (si != null) : "Signature Info is null";
		assert (acroForm != null) : "Document does not have an Acroform";

		// Populate all field values
		acroForm.writeFieldValues();

		// set bits on AcroForm which indicate there are signatures
		acroForm.setSigFlags(acroForm.getSigFlags() | 3);

		// Update page levels objects
		PdfDictionary pagesNode = getPagesNode();
		// SigFlags has just gained bit values 1 and 2 (3 = 1 | 2), keeping any existing bits.
		// Pages are prepared and watermarked before the signer is created, so the signed content
		// is final.
		for (int pageno = 0; pageno < pages.size(); pageno++) {
			PDFPage page = pages.elementAt(pageno);
			page.prepareForSave(pagesNode);
			if (Log.isDemo()) {
				page.addDemoWatermark(helveticaFont);
			}
		}

		DocumentSigner signer = new DocumentSigner(si);
		PdfObjectRef signerRef = objectStore.addObject(signer);

		// The field must be a SignatureFieldImpl, otherwise this cast throws.
		SignatureFieldImpl field = (SignatureFieldImpl) signatureField;
		PdfDictionary appearanceDict = signer.createAppearance(this, field, si.getSignatureAppearance(), null);

		PdfObjectRef appearRef = null;
		// With no appearance, the signature is attached with a null appearance reference.
		if (appearanceDict != null) {
			appearRef = objectStore.addObject(appearanceDict);
		}

		// Connect the digital signature and appearance stream to the signature
		// field widget
		field.setSignature(signerRef, appearRef);

		// Signing comes last, after all field values, page objects, the signer and the appearance
		// have been added to the store.
		objectStore.sign(signatureName, signer);
	}

	/**
	 * Tests the given password as permissions password.
	 * 
	 * @param password
	 *            password to test
	 * @return True if the password is accepted or the document is not
	 *         encrypted, false otherwise
	 * @throws PDFException
	 */
	public boolean usePermissionsPassword(String password) throws PDFException {
		EncryptionHandler encryptInfo = objectStore.getEncryptionHandler();
		// An unencrypted document accepts any password.
		return encryptInfo != null ? encryptInfo.usePermissionsPassword(password) : true;
	}
}
