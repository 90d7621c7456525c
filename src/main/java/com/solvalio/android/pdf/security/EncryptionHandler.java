/*
 * Handles the standard PDF password security for reading and writing. The constructor reads the
 * Encrypt dictionary. authenticate or usePermissionsPassword then derives the file key from a
 * password and records whether it was the owner's. decrypt and encrypt turn each string or stream
 * with a key made from the file key and the object's number and generation. Revisions 2 to 4
 * derive keys with MD5 and RC4 over the padded password, and revisions 5 and 6 use salted SHA-2
 * hashes and unwrap the key with AES. createDictionary runs the same steps forward for new
 * passwords. key stays null until a password is accepted, so authentication must come before any
 * crypt call.
 */
package com.solvalio.android.pdf.security;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.PDFPermissions;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdf.util.StreamUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The standard security handler: passwords, permissions and the encryption
 * of strings and streams. Handles RC4 with 40 to 128 bit keys (revisions 2
 * and 3), RC4 and AES-128 crypt filters (revision 4) and AES-256 (revisions 5
 * and 6).
 */
public class EncryptionHandler {

	/**
	 * The padding string of the standard security handler
	 */
	private static final byte[] PAD = { 0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56,
			(byte) 0xFF, (byte) 0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C,
			(byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A };

	/**
	 * Crypt filter methods
	 */
	private static final String RC4 = "V2", AES128 = "AESV2", AES256 = "AESV3";

	/**
	 * O and U entries, and OE and UE, which only revisions 5 and 6 read; a missing entry is an
	 * empty array.
	 */
	private final byte[] fileId, o, u, oe, ue;
	private final int revision, permissions, keyBytes;
	private final boolean encryptMetadata;
	private final String streamMethod, stringMethod;
	/**
	 * The file key, set only by a successful authenticate or usePermissionsPassword; owner records
	 * which of the two passwords gave it.
	 */
	private byte[] key;
	private boolean owner;

	/**
	 * @param encryptDict
	 *            the Encrypt dictionary
	 * @param fileId
	 *            the first file identifier
	 */
	public EncryptionHandler(PdfDictionary encryptDict, byte[] fileId) throws PDFException {
		this.fileId = fileId;
		int v = PdfNumbers.getInt(encryptDict.get("V"), 0);
		revision = PdfNumbers.getInt(encryptDict.get("R"), 2);
		// P is narrowed through long, so both the signed form -3904 and the unsigned form
		// 4294963392 become the int -3904.
		permissions = (int) (long) encryptDict.get("P").getDoubleValue();
		o = bytes(encryptDict, "O");
		u = bytes(encryptDict, "U");
		oe = bytes(encryptDict, "OE");
		ue = bytes(encryptDict, "UE");
		encryptMetadata = !(encryptDict.get("EncryptMetadata") != null && encryptDict.get("EncryptMetadata").isKeyword("false"));
		// V 5 or higher gives 32 bytes and V 4 gives 16, while revision 2 always gives 5;
		// otherwise Length in bits is divided by 8, so 40 gives 5 and 128 gives 16.
		keyBytes = v >= 5 ? 32 : v == 4 ? 16 : revision == 2 ? 5 : PdfNumbers.getInt(encryptDict.get("Length"), 40) / 8;
		// Before V 4 there are no crypt filters and both kinds of data use RC4; from V 4 on, StmF
		// and StrF name filters in CF.
		streamMethod = v >= 4 ? method(encryptDict, "StmF") : RC4;
		stringMethod = v >= 4 ? method(encryptDict, "StrF") : RC4;
	}

	private static byte[] bytes(PdfDictionary dict, String key) throws PDFException {
		PdfObject s = dict.get(key);
		return s instanceof PdfString ? ((PdfString) s).getBytes() : new byte[0];
	}

	/**
	 * @return the method (CFM) of the crypt filter that the entry names,
	 *         "None" for the identity filter
	 */
	private static String method(PdfDictionary encryptDict, String entry) throws PDFException {
		PdfObject name = encryptDict.get(entry);
		PdfObject cf = encryptDict.get("CF");
		// With no named filter, no CF dictionary or no CFM name, the method is None; crypt leaves
		// data unchanged for None and for any other unknown method.
		if (!(name instanceof PdfName) || !(cf instanceof PdfDictionary))
			return "None";
		PdfObject filter = ((PdfDictionary) cf).get(((PdfName) name).getName());
		PdfObject cfm = filter instanceof PdfDictionary ? ((PdfDictionary) filter).get("CFM") : null;
		return cfm instanceof PdfName ? ((PdfName) cfm).getName() : "None";
	}

	/**
	 * Makes the Encrypt dictionary of the standard security handler for new
	 * passwords. The key length chooses the algorithm: 40 gives RC4 40-bit
	 * (revision 2), 128 AES-128 (revision 4), 256 AES-256 (revision 6).
	 * 
	 * @param permFlag
	 *            the permission bits of {@link PDFPermissions#getPermFlag()}
	 * @return the dictionary; a handler made from it opens with either
	 *         password
	 */
	public static PdfDictionary createDictionary(String userPassword, String ownerPassword, int permFlag, byte[] fileId,
			int keyLength) {
		// An empty owner password becomes the user password, so the owner password is empty only
		// when both are.
		if (ownerPassword == null || ownerPassword.length() == 0)
			ownerPassword = userPassword;
		// 0xFFFFF0C0 forces bits 7, 8 and 13 to 32 (counting from 1) on; permFlag 4 gives
		// 0xFFFFF0C4, which is -3900.
		int p = permFlag | 0xFFFFF0C0;
		PdfDictionary dict = new PdfDictionary();
		dict.put("Filter", new PdfName("Standard"));
		dict.put("P", new PdfNumber(p));
		// 256 or more selects V 5 with revision 6, and 41 to 255 selects V 4 with revision 4 and
		// AES-128; anything lower gives V 1 with revision 2 and RC4 40-bit.
		int v = keyLength >= 256 ? 5 : keyLength > 40 ? 4 : 1;
		int r = v == 5 ? 6 : v == 4 ? 4 : 2;
		dict.put("V", new PdfNumber(v));
		dict.put("R", new PdfNumber(r));
		dict.put("Length", new PdfNumber(v == 5 ? 256 : v == 4 ? 128 : 40));
		if (v >= 4) {
			PdfDictionary std = new PdfDictionary();
			std.put("CFM", new PdfName(v == 5 ? AES256 : AES128));
			std.put("AuthEvent", new PdfName("DocOpen"));
			std.put("Length", new PdfNumber(v == 5 ? 32 : 16));
			PdfDictionary cf = new PdfDictionary();
			cf.put("StdCF", std);
			dict.put("CF", cf);
			dict.put("StmF", new PdfName("StdCF"));
			dict.put("StrF", new PdfName("StdCF"));
		}
		if (v == 5) {
			// The file key and salts are random: salt bytes 0-7 validate the user password, 8-15
			// salt its key hash, 16-23 validate the owner password, and 24-31 salt its key hash.
			SecureRandom random = new SecureRandom();
			byte[] key = new byte[32], salts = new byte[32];
			random.nextBytes(key);
			random.nextBytes(salts);
			byte[] user = utf8(userPassword), owner = utf8(ownerPassword);
			// U is the 32-byte hash followed by the two user salts, 48 bytes in all; UE is the
			// file key wrapped with the user key hash.
			byte[] u = StreamUtils.concat(hash6(user, Arrays.copyOfRange(salts, 0, 8), null, 6), Arrays.copyOfRange(salts, 0, 16));
			byte[] ue = aes(true, hash6(user, Arrays.copyOfRange(salts, 8, 16), null, 6), key);
			// The owner hashes also take the full 48 bytes of U, which ownerKey reproduces by
			// copying U's first 48 bytes.
			byte[] o = StreamUtils.concat(hash6(owner, Arrays.copyOfRange(salts, 16, 24), u, 6), Arrays.copyOfRange(salts, 16, 32));
			byte[] oe = aes(true, hash6(owner, Arrays.copyOfRange(salts, 24, 32), u, 6), key);
			byte[] perms = new byte[16];
			random.nextBytes(perms);
			// Perms holds P little-endian in bytes 0-3 and 0xFF in bytes 4-7, the four letters in
			// bytes 8-11 and random bytes in 12-15, all encrypted with the file key.
			for (int i = 0; i < 8; i++)
				perms[i] = (byte) (i < 4 ? p >> (8 * i) : 0xFF);
			System.arraycopy("Tadb".getBytes(StandardCharsets.ISO_8859_1), 0, perms, 8, 4);
			dict.put("U", new PdfString(u, PdfString.TYPE_HEX));
			dict.put("UE", new PdfString(ue, PdfString.TYPE_HEX));
			dict.put("O", new PdfString(o, PdfString.TYPE_HEX));
			dict.put("OE", new PdfString(oe, PdfString.TYPE_HEX));
			dict.put("Perms", new PdfString(aes(true, key, perms), PdfString.TYPE_HEX));
		} else {
			int n = v == 4 ? 16 : 5;
			byte[] o = ownerValue(utf8(ownerPassword), utf8(userPassword), r, n);
			dict.put("O", new PdfString(o, PdfString.TYPE_HEX));
			// The file key comes from the padded user password and the new O, with metadata
			// counted as encrypted; U is derived from that key, so userKey later re-derives and
			// matches it.
			byte[] key = fileKey(pad(utf8(userPassword)), o, p, fileId, r, n, true);
			dict.put("U", new PdfString(userValue(key, fileId, r), PdfString.TYPE_HEX));
		}
		return dict;
	}

	/**
	 * Tries the password as owner and as user password.
	 * 
	 * @throws PDFException
	 *             if it is neither
	 */
	public void authenticate(String password) throws PDFException {
		// The owner password is tried first, so a password that is both gives owner rights; a
		// failed owner check leaves key and owner unchanged.
		if (!usePermissionsPassword(password)) {
			byte[] k = userKey(utf8(password));
			if (k == null)
				throw new PDFException("The password is incorrect.");
			key = k;
			owner = false;
		}
	}

	/**
	 * @return the file key if the password is the user password, else null
	 */
	private byte[] userKey(byte[] password) {
		if (revision >= 5) {
			// U bytes 32-39 are the validation salt and 40-47 the key salt; UE is decrypted only
			// after the hash equals U's first 32 bytes.
			if (!Arrays.equals(hash6(password, Arrays.copyOfRange(u, 32, 40), null, revision), Arrays.copyOf(u, 32)))
				return null;
			return aes(false, hash6(password, Arrays.copyOfRange(u, 40, 48), null, revision), ue);
		}
		// The key is derived as if the password were right; U is then recomputed from it and
		// compared.
		byte[] k = fileKey(pad(password), o, permissions, fileId, revision, keyBytes, encryptMetadata);
		byte[] check = userValue(k, fileId, revision);
		// Revision 2 compares all 32 bytes, while later revisions compare 16, since userValue's
		// last 16 bytes are only zeros.
		int n = revision == 2 ? 32 : 16;
		return Arrays.equals(Arrays.copyOf(check, n), Arrays.copyOf(u, n)) ? k : null;
	}

	/**
	 * @return the file key if the password is the owner password, else null
	 */
	private byte[] ownerKey(byte[] password) {
		if (revision >= 5) {
			byte[] u48 = Arrays.copyOf(u, 48);
			if (!Arrays.equals(hash6(password, Arrays.copyOfRange(o, 32, 40), u48, revision), Arrays.copyOf(o, 32)))
				return null;
			return aes(false, hash6(password, Arrays.copyOfRange(o, 40, 48), u48, revision), oe);
		}
		// O is the padded user password RC4-encrypted under an owner-derived key, so undoing the
		// passes with the key xored by 19 down to 0 (once, plain, for revision 2) recovers the
		// user password, which userKey checks.
		byte[] user = o;
		byte[] k = ownerRc4Key(password, revision, keyBytes);
		for (int i = revision == 2 ? 0 : 19; i >= 0; i--)
			user = rc4(xor(k, i), user);
		return userKey(user);
	}

	/**
	 * @return the RC4 key made from the owner password (algorithm 3, steps
	 *         a to d)
	 */
	private static byte[] ownerRc4Key(byte[] password, int revision, int n) {
		byte[] h = md5(pad(password));
		// Revision 3 and later rehash the digest 50 more times.
		for (int i = 0; revision >= 3 && i < 50; i++)
			h = md5(h);
		return Arrays.copyOf(h, n);
	}

	/**
	 * @return the O value for revisions 2 to 4
	 */
	private static byte[] ownerValue(byte[] ownerPassword, byte[] userPassword, int revision, int n) {
		byte[] k = ownerRc4Key(ownerPassword, revision, n);
		byte[] value = pad(userPassword);
		// Later revisions run 20 RC4 passes, keying pass i with the key xored by i, which ownerKey
		// undoes from 19 down to 0.
		for (int i = 0; i < (revision == 2 ? 1 : 20); i++)
			value = rc4(xor(k, i), value);
		return value;
	}

	/**
	 * @return the file key for revisions 2 to 4 from the padded password
	 *         (algorithm 2)
	 */
	private static byte[] fileKey(byte[] padded, byte[] o, int p, byte[] fileId, int revision, int n, boolean encryptMetadata) {
		// MD5 covers the padded password, the first 32 bytes of O, P in little-endian order, the
		// file identifier and, for revision 4 or later with plain metadata, four 0xFF bytes; P =
		// -3904 adds C0 F0 FF FF.
		byte[] h = md5(StreamUtils.concat(StreamUtils.concat(padded, Arrays.copyOf(o, 32)), new byte[] { (byte) p, (byte) (p >> 8), (byte) (p >> 16),
				(byte) (p >> 24) }), fileId, revision >= 4 && !encryptMetadata ? new byte[] { -1, -1, -1, -1 } : new byte[0]);
		// Each extra round hashes only the first n bytes of the previous digest.
		for (int i = 0; revision >= 3 && i < 50; i++)
			h = md5(Arrays.copyOf(h, n));
		return Arrays.copyOf(h, n);
	}

	/**
	 * @return the U value for revisions 2 to 4 (algorithms 4 and 5), of which
	 *         revisions 3 and 4 compare the first 16 bytes
	 */
	private static byte[] userValue(byte[] key, byte[] fileId, int revision) {
		if (revision == 2)
			return rc4(key, PAD);
		// PAD is hashed with the file identifier and run through 20 RC4 passes keyed with key xor
		// i; 16 zero bytes then bring the result to 32.
		byte[] value = md5(PAD, fileId);
		for (int i = 0; i < 20; i++)
			value = rc4(xor(key, i), value);
		return StreamUtils.concat(value, new byte[16]);
	}

	/**
	 * @return the hash of a password for revisions 5 and 6 (algorithm 2.B;
	 *         revision 5 uses SHA-256 alone)
	 */
	private static byte[] hash6(byte[] password, byte[] salt, byte[] userKey, int revision) {
		if (password.length > 127)
			password = Arrays.copyOf(password, 127);
		byte[] extra = userKey == null ? new byte[0] : userKey;
		// The first hash is SHA-256 of the password, salt and, for owner checks, 48 bytes of U;
		// revision 5 stops here.
		byte[] k = digest("SHA-256", StreamUtils.concat(StreamUtils.concat(password, salt), extra));
		if (revision == 5)
			return k;
		byte[] e = null;
		// At least 64 rounds run, and the loop then continues while the last byte of the latest
		// AES output exceeds round - 32. If that byte were 40 each time, the loop would end when
		// round reaches 72. e is read only after round 64, when it has been set.
		for (int round = 0; round < 64 || (e[e.length - 1] & 0xff) > round - 32; round++) {
			byte[] k1 = StreamUtils.concat(StreamUtils.concat(password, k), extra);
			// Sixty-four copies make the block length a multiple of 64, which AES without padding
			// accepts.
			byte[] block = new byte[k1.length * 64];
			for (int i = 0; i < 64; i++)
				System.arraycopy(k1, 0, block, i * k1.length, k1.length);
			// The first 16 bytes of the current hash serve as the AES-128 key and the next 16 as
			// the initialization vector.
			e = cipher("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, Arrays.copyOf(k, 16), Arrays.copyOfRange(k, 16, 32), block);
			int sum = 0;
			for (int i = 0; i < 16; i++)
				sum += e[i] & 0xff;
			// The sum of the first 16 output bytes, taken modulo 3, picks the next digest: 0 gives
			// SHA-256, 1 gives SHA-384 and 2 gives SHA-512.
			k = digest(sum % 3 == 0 ? "SHA-256" : sum % 3 == 1 ? "SHA-384" : "SHA-512", e);
		}
		return Arrays.copyOf(k, 32);
	}

	/**
	 * @return the name of the crypt filter method: V2 for RC4, AESV2 or AESV3
	 */
	public PdfName getCryptFilter() {
		return new PdfName(streamMethod);
	}

	/**
	 * @return the length of the file key in bits
	 */
	public int getKeyLength() throws PDFException {
		return keyBytes * 8;
	}

	/**
	 * @return the permissions of the file's P entry; all of them once the
	 *         owner password was given
	 */
	public PDFPermissions getPermissions() throws PDFException {
		// An owner gets -1, with every permission bit set; otherwise the raw P value is used.
		return new PDFPermissions(owner ? -1 : permissions, owner);
	}

	/**
	 * @return true unless the empty password is the user password
	 */
	public boolean hasOpenPassword() throws PDFException {
		return userKey(new byte[0]) == null;
	}

	/**
	 * @return true unless the empty password is the owner password
	 */
	public boolean hasPermissionsPassword() throws PDFException {
		// ownerKey may call userKey but never sets key or owner, so these checks leave the handler
		// as it was.
		return ownerKey(new byte[0]) == null;
	}

	/**
	 * @return true if the password is the owner password, which then grants
	 *         all permissions
	 */
	public boolean usePermissionsPassword(String password) throws PDFException {
		byte[] k = ownerKey(utf8(password));
		if (k != null) {
			key = k;
			owner = true;
		}
		return k != null;
	}

	/**
	 * Decrypts a string or stream of the given object.
	 */
	public byte[] decrypt(byte[] data, int objectNumber, int generationNumber, boolean stream) {
		return crypt(false, data, objectNumber, generationNumber, stream);
	}

	/**
	 * Encrypts a string or stream of the given object.
	 */
	public byte[] encrypt(byte[] data, int objectNumber, int generationNumber, boolean stream) {
		return crypt(true, data, objectNumber, generationNumber, stream);
	}

	/**
	 * Applies the crypt filter of strings or streams with the key of the
	 * object (algorithm 1). AES data starts with its initialization vector.
	 * Data that does not decrypt is returned as it is.
	 */
	private byte[] crypt(boolean encrypt, byte[] data, int objectNumber, int generationNumber, boolean stream) {
		// Only V2, AESV2 and AESV3 change data; None and any other name pass data through in both
		// directions.
		String method = stream ? streamMethod : stringMethod;
		if (!method.equals(RC4) && !method.equals(AES128) && !method.equals(AES256))
			return data;
		byte[] k = key;
		// AES-256 uses the file key as it is. The other methods append the low 3 bytes of the
		// object number and the low 2 bytes of the generation, little-endian. Object 300 with
		// generation 0 adds 2C 01 00 00 00, and AESV2 also appends the four literal bytes.
		if (!method.equals(AES256)) {
			k = StreamUtils.concat(key, new byte[] { (byte) objectNumber, (byte) (objectNumber >> 8), (byte) (objectNumber >> 16),
					(byte) generationNumber, (byte) (generationNumber >> 8) });
			if (method.equals(AES128))
				k = StreamUtils.concat(k, "sAlT".getBytes(StandardCharsets.ISO_8859_1));
			// The object key is the MD5 cut to the file key length plus 5, capped at 16: a 5-byte
			// file key gives 10 bytes.
			k = Arrays.copyOf(md5(k), Math.min(key.length + 5, 16));
			// RC4 is symmetric, so one call serves both directions.
			if (method.equals(RC4))
				return rc4(k, data);
		}
		try {
			if (encrypt) {
				// Encryption prefixes a fresh random 16-byte initialization vector, and decryption
				// reads the vector from the data's first 16 bytes.
				byte[] iv = new byte[16];
				new SecureRandom().nextBytes(iv);
				return StreamUtils.concat(iv, cipher("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, k, iv, data));
			}
			return cipher("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, k, Arrays.copyOf(data, 16),
					Arrays.copyOfRange(data, 16, data.length));
		} catch (RuntimeException e) {
			return data;
		}
	}

	private static byte[] pad(byte[] password) {
		// The password is cut to 32 bytes and filled from the start of PAD, so a 5-byte password
		// is followed by PAD's first 27 bytes.
		byte[] padded = Arrays.copyOf(password, 32);
		System.arraycopy(PAD, 0, padded, Math.min(password.length, 32), Math.max(0, 32 - password.length));
		return padded;
	}

	private static byte[] utf8(String password) {
		// null counts as the empty password.
		return password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] key, int value) {
		byte[] k = new byte[key.length];
		for (int i = 0; i < k.length; i++)
			k[i] = (byte) (key[i] ^ value);
		return k;
	}

	private static byte[] md5(byte[]... parts) {
		byte[] all = new byte[0];
		for (byte[] part : parts)
			all = StreamUtils.concat(all, part);
		return digest("MD5", all);
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] rc4(byte[] key, byte[] data) {
		return cipher("RC4", Cipher.ENCRYPT_MODE, key, null, data);
	}

	/**
	 * @return the 32 bytes encrypted or decrypted with AES-256 in CBC mode
	 *         with a zero initialization vector and no padding
	 */
	private static byte[] aes(boolean encrypt, byte[] key, byte[] data) {
		// data must be a whole number of 16-byte blocks, since NoPadding takes no other length.
		return cipher("AES/CBC/NoPadding", encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new byte[16], data);
	}

	/**
	 * @return the data run through the cipher; the key's algorithm is the
	 *         transformation's first three letters (RC4 or AES)
	 */
	private static byte[] cipher(String transformation, int mode, byte[] key, byte[] iv, byte[] data) {
		try {
			Cipher c = Cipher.getInstance(transformation);
			SecretKeySpec spec = new SecretKeySpec(key, transformation.substring(0, 3));
			// RC4 takes no initialization vector, so it is initialised with the key alone.
			if (iv == null)
				c.init(mode, spec);
			else
				c.init(mode, spec, new IvParameterSpec(iv));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Checked cipher errors become IllegalArgumentException, which crypt catches as a
			// RuntimeException.
			throw new IllegalArgumentException(e);
		}
	}
}
