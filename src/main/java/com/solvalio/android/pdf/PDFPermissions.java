/*
 * Holds one switch per document permission and converts between those switches and the integer
 * permission word of a PDF, in which each permission is one bit. setPermFlag decodes a word into
 * the fields, getPermFlag encodes the fields back into a word, and the is-methods report effective
 * rights. In those, some rights imply others: change document implies assembly, form filling and
 * annotation editing; annotation editing implies form filling; full text extraction implies
 * extraction for accessibility. The setters each change a single field and can be called in any
 * order.
 */
package com.solvalio.android.pdf;

/**
 * PDF Permission flag methods
 */
public class PDFPermissions {
	
    /** 
     * RC4 encryption.
     */
    public static final int ENCRYPTION_RC4 = 0;

    /** 
     * AES encryption.
     */
    public static final int ENCRYPTION_AES = 1;

	/**
	 * Single-bit masks into the permission word, so each can be tested with & and combined with |
	 * without touching the others.
	 */
	protected static final int ASSEMBLE_FLAG = 0x0400;
	protected static final int EXTRACT_ACCESSIBILITY_FLAG = 0x0200;
	protected static final int MODIFY_ANNOTS_FLAG = 0x0020;
	protected static final int PRINT_FLAG = 0x0004;
	protected static final int PRINT_HIGH_RES_FLAG = 0x800;
	protected static final int CHANGE_DOCUMENT_FLAG = 0x0008;
	protected static final int FILL_FORM_FLAG = 0x0100;
	protected static final int EXTRACT_TEXT_FLAG = 0x0010;
	/**
	 * Only the two-argument constructor can set this; the other constructors leave it false.
	 */
	private boolean ownerPassword = false;
	/**
	 * Each permission starts out granted until setPermFlag or a setter clears it.
	 */
	protected boolean printAllowed = true;
	protected boolean printHighResAllowed = true;
	protected boolean changeDocumentAllowed = true;
	protected boolean assembleDocumentAllowed = true;
	protected boolean extractTextGraphicsAllowed = true;
	protected boolean extractTextGraphicsForAccessibilityAllowed = true;
	protected boolean modifyAnnotsAllowed = true;
	protected boolean fillFormFieldsAllowed = true;
	protected boolean fullAccess = true;
	
	/**
	 *  Constructor.
	 *  All permissions set to true.
	 */
	public PDFPermissions() {
		// Grants every permission through the boolean constructor, with no owner password.
		this(true);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param permFlag	Integer value flag read from PDF.  See PDF Specification for details
	 */
	public PDFPermissions(int permFlag,  boolean ownerPassword) {
		// setPermFlag rewrites all eight permission fields from the word, so none keeps its
		// initial value; for example 0x0014 (0x0004 | 0x0010) leaves only printing and text
		// extraction on.
		setPermFlag(permFlag);
		this.ownerPassword = ownerPassword;
	}
	
	/**
	 * Sets all eight permission fields and fullAccess to val and clears the owner-password mark,
	 * so false denies every right, implied ones included.
	 */
	public PDFPermissions(boolean val) {
		ownerPassword = false;
		printAllowed = val;
		printHighResAllowed = val;
		changeDocumentAllowed = val;
		assembleDocumentAllowed = val;
		extractTextGraphicsAllowed = val;
		extractTextGraphicsForAccessibilityAllowed = val;
		modifyAnnotsAllowed = val;
		fillFormFieldsAllowed = val;
		fullAccess = val;
	}

	/**
	 * Encodes only the raw fields, not the implied rights, and never sets a bit outside the eight
	 * masks. With everything granted the result is 0x0F3C. With only change document granted it is
	 * 0x0008, even though isAssembleDocumentAllowed then returns true.
	 */
	public int getPermFlag() {
		int permFlag = 0;
		if (printHighResAllowed) {
			permFlag |= PRINT_HIGH_RES_FLAG;
		}
		if (assembleDocumentAllowed) { 
			permFlag |= ASSEMBLE_FLAG;			
		}
		if (extractTextGraphicsForAccessibilityAllowed) { 					
			permFlag |= EXTRACT_ACCESSIBILITY_FLAG;
		}										
		if (fillFormFieldsAllowed) { 					
			permFlag |= FILL_FORM_FLAG;
		}			
		if (modifyAnnotsAllowed) { 					
			permFlag |= MODIFY_ANNOTS_FLAG;
		}		
		if (extractTextGraphicsAllowed) { 					
			permFlag |= EXTRACT_TEXT_FLAG;
		}			
		if (changeDocumentAllowed) { 					
			permFlag |= CHANGE_DOCUMENT_FLAG;
		}		

		if (printAllowed) {
			permFlag |= PRINT_FLAG;
		}
		return permFlag;
	}
	
	/**
	 * Returns whether the current permission object has all the available permissions.
	 * This does not include permissions that cascade such as change document, which includes assemble and 
	 * fill form fields permissions.
	 * @return TRUE if all permissions are available.
	 */
	public boolean hasAllPermissions() {
		// Checks raw fields, not implied rights, so an object with change document on but assembly
		// off returns false here while isAssembleDocumentAllowed returns true.
		return assembleDocumentAllowed && changeDocumentAllowed && extractTextGraphicsAllowed &&
				extractTextGraphicsForAccessibilityAllowed && fillFormFieldsAllowed && modifyAnnotsAllowed &&
				printAllowed && printHighResAllowed;
	}

	public boolean isAssembleDocumentAllowed() {
		// Change document implies assembly, so either field grants it.
		return changeDocumentAllowed || assembleDocumentAllowed;
	}

	public boolean isChangeDocumentAllowed() {
		return changeDocumentAllowed;
	}

	public boolean isExtractTextGraphicsAllowed() {
		return extractTextGraphicsAllowed;
	}

	public boolean isExtractTextGraphicsForAccessibilityAllowed() {
		// Full text extraction implies extraction for accessibility.
		return extractTextGraphicsAllowed || extractTextGraphicsForAccessibilityAllowed;
	}

	public boolean isFillFormFieldsAllowed() {
		// Form filling follows from its own field, from annotation editing or from change
		// document.
		return changeDocumentAllowed || modifyAnnotsAllowed || fillFormFieldsAllowed;
	}

	/**
	 * Returns whether the user can fill Form Fields, Add or modify Annotations or Comments
	 */
	public boolean isModifyAnnotsAllowed() {
		return changeDocumentAllowed || modifyAnnotsAllowed;
	}

	public boolean isPrintAllowed() {
		return printAllowed;
	}

	public boolean isPrintHighResAllowed() {
		return printHighResAllowed;
	}

	public boolean ownerPasswordEntered() {
		return ownerPassword;
	}
	
	public void setAssembleDocumentAllowed(boolean assembleDocumentAllowed) {
		this.assembleDocumentAllowed = assembleDocumentAllowed;
	}

	public void setChangeDocumentAllowed(boolean changeDocumentAllowed) {
		this.changeDocumentAllowed = changeDocumentAllowed;
	}
		
	public void setExtractTextGraphicsAllowed(boolean extractTextGraphicsAllowed) {
		this.extractTextGraphicsAllowed = extractTextGraphicsAllowed;
	}

	public void setExtractTextGraphicsForAccessibilityAllowed(
			boolean extractTextGraphicsForAccessibilityAllowed) {
		this.extractTextGraphicsForAccessibilityAllowed = extractTextGraphicsForAccessibilityAllowed;
	}

	public void setFillFormFieldsAllowed(boolean fillFormFieldsAllowed) {
		this.fillFormFieldsAllowed = fillFormFieldsAllowed;
	}
	
	public void setModifyAnnotsAllowed(boolean modifyAnnotsAllowed) {
		this.modifyAnnotsAllowed = modifyAnnotsAllowed;
	}
	
	/**
	 * Each field is first set true and then cleared if its bit is zero, so the result depends on
	 * flag alone and on no earlier state. Bits outside the masks are ignored, and a negative word
	 * is handled the same way: -1 has every bit set and grants all eight permissions.
	 */
	public void setPermFlag(int flag) {
		setPrintAllowed(true);
		if ((flag & PRINT_FLAG) == 0) {
			setPrintAllowed(false);
		}
		setChangeDocumentAllowed(true);
		if ((flag & CHANGE_DOCUMENT_FLAG) == 0) {
			setChangeDocumentAllowed(false);
		}
		setExtractTextGraphicsAllowed(true);
		if ((flag & EXTRACT_TEXT_FLAG) == 0) {
			setExtractTextGraphicsAllowed(false);
		}
		setModifyAnnotsAllowed(true);
		if ((flag & MODIFY_ANNOTS_FLAG) == 0) {
			setModifyAnnotsAllowed(false);
		}
		
		setFillFormFieldsAllowed(true);
		if ((flag & FILL_FORM_FLAG) == 0) {
			setFillFormFieldsAllowed(false);
		}
		setExtractTextGraphicsForAccessibilityAllowed(true);
		if ((flag & EXTRACT_ACCESSIBILITY_FLAG) == 0) {
			setExtractTextGraphicsForAccessibilityAllowed(false);
		}
		setAssembleDocumentAllowed(true);
		if ((flag & ASSEMBLE_FLAG) == 0) {
			setAssembleDocumentAllowed(false);
		}
		setPrintHighResAllowed(true);
		if ((flag & PRINT_HIGH_RES_FLAG) == 0) {
			setPrintHighResAllowed(false);
		}
	}

	public void setPrintAllowed(boolean printAllowed) {
		this.printAllowed = printAllowed;
	}

	public void setPrintHighResAllowed(boolean printHighResAllowed) {
		this.printHighResAllowed = printHighResAllowed;
	}
	
}
