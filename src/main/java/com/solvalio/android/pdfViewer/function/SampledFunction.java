/*
 * Evaluates a sampled PDF function. Inputs are clamped to the domain, mapped through Encode onto
 * sample-grid coordinates and clamped to the grid; the packed table is then read at the
 * surrounding grid points and interpolated linearly, bilinearly or multilinearly. Results are
 * mapped through Decode from 0..maxSample and clamped to Range. Samples are packed most
 * significant bit first, with the first input varying fastest, and each grid point holds one
 * sample per output.
 */
package com.solvalio.android.pdfViewer.function;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.util.PageRotation;

public class SampledFunction extends FunctionBase {
	private static final String sizeKey = "Size";
	private static final String bitsPerSampleKey = "BitsPerSample";
	private static final String orderKey = "Order";
	private static final String decodeKey = "Decode";
	private static final String encodeKey = "Encode";

	private byte[] samples;
	private int[] sizes;
	private int bitsPerSample;
	/**
	 * Largest raw sample value: 8 bits gives 255, 4 bits gives 15; Decode maps from 0..maxSample.
	 */
	private int maxSample;
	private int order;
	private float[][] encodeRanges;
	private float[][] decodeRanges;

	public SampledFunction (PdfStream functionStream) throws PDFException {
    super (functionStream);

    // First get the samples
    samples = functionStream.getData ();

    // Lets now get the sizes
    PdfArray sizeSource = (PdfArray) functionStream.getValue (sizeKey);
    sizes = new int[sizeSource.size ()];
    for (int i = 0; i < sizeSource.size (); ++i)
      sizes[i] = PageRotation.getInt (sizeSource.get (i));
    // Every input needs a grid size; extra sizes beyond the domain are never indexed.
    if (sizes.length < domain.length)
      throw new PDFException ("Size array does not match function domain");

    // Get Bits Per Sample
    bitsPerSample = PageRotation.getInt (functionStream.getValue (bitsPerSampleKey));
    maxSample = (int) Math.pow (2, bitsPerSample) - 1;

    // Order of interpolation
    if (functionStream.getValue (orderKey) != null)
      order = PageRotation.getInt (functionStream.getValue (orderKey));
    else
      order = 1;

    // Parse Encode array
    encodeRanges = parseRangeArray ((PdfArray) functionStream.getValue (encodeKey));
    // Default Encode is [0, size − 1] per input; for example, Size 5 gives [0, 4], covering the
    // whole grid.
    if (encodeRanges == null) {
      encodeRanges = new float[sizes.length][2];
      for (int i = 0; i < sizes.length; ++i) {
        encodeRanges[i][0] = 0;
        encodeRanges[i][1] = sizes[i] - 1;
      }
    }

    // Parse Decode array
    decodeRanges = parseRangeArray ((PdfArray) functionStream.getValue (decodeKey));
    // Default Decode is the Range array itself, so Range must be present.
    if (decodeRanges == null)
      decodeRanges = range;
  }

  private int sampleByte (int index) {
    // Reads outside the table return 0, so a short sample table yields zeros rather than an
    // exception.
    if (samples == null || index < 0 || index >= samples.length)
      return 0;
    // Masks off sign extension so bytes read as 0..255.
    return samples[index] & 0xff;
  }

  private long readSample (int startByte, int startBit) {
    // An 8-bit sample always starts on a byte boundary, because n × 8 mod 8 is 0, so a whole byte
    // can be returned.
    if (bitsPerSample == 8)
      return sampleByte (startByte);

    // Bits are gathered most significant first; for example, with 4 bits starting at bit 4 of byte
    // 0xAB, the mask starts at 0x08 and reads 1011, which is 11.
    int mask = 0x80 >> startBit;
    long val = 0;
    for (int i = 0; i < bitsPerSample; ++i) {
      val = val << 1;
      if ((sampleByte (startByte) & mask) > 0)
        ++val;

      mask = mask >> 1;
      // When the mask runs past the lowest bit, reading moves to the top bit of the next byte, so
      // samples may straddle bytes.
      if (mask == 0) {
        ++startByte;
        mask = 0x80;
      }
    }

    return val;
  }

  private long[] readOutputs (int sampleNum) {
    // Each grid point holds one sample per output; for example, with 3 outputs, 4 bits and
    // sampleNum 5: sample 15, bit 60, startByte 7, startBit 4.
    int startSample = sampleNum * range.length;
    int startByte = (startSample * bitsPerSample) / 8;
    int startBit = (startSample * bitsPerSample) % 8;

    long[] values = new long[range.length];
    for (int i = 0; i < range.length; ++i) {
      values[i] = readSample (startByte, startBit);

      // Moves the bit cursor past the sample just read, carrying whole bytes into startByte.
      startBit += bitsPerSample;
      startByte += (startBit / 8);
      startBit = startBit % 8;
    }

    return values;
  }

  private long[] readOutputsAt (int[] coord) {

    int startSample = coord[0];

    // s is the product of the earlier sizes, so the first input varies fastest; for example, sizes
    // {3, 4} and coord {2, 1} give 2 + 1 × 3 = 5.
    for (int i = 1, s = 1; i < domain.length; ++i) {
      s *= sizes[i - 1];
      startSample += (coord[i] * s);
    }

    return readOutputs (startSample);
  }

  private float[] interpolateSamples (float[] samplePoint) {
    // 1 dimensional interpolation - linear
    if (domain.length == 1) {
      long[] val1 = readOutputs ((int) Math.floor (samplePoint[0]));
      // When the point lies exactly on a grid line, floor equals ceil and dec is 0, so the result
      // is that sample.
      long[] val2 = readOutputs ((int) Math.ceil (samplePoint[0]));

      float dec = (float) (samplePoint[0] - Math.floor (samplePoint[0]));

      float[] v = new float[range.length];
      for (int i = 0; i < range.length; ++i)
        v[i] = val1[i] + (val2[i] - val1[i]) * dec;

      return v;
    } else if (domain.length == 2) {
      // 2 dimensional interpolation - linear
      int[] xy1 = new int[] { (int) Math.floor (samplePoint[0]), (int) Math.floor (samplePoint[1]) };
      int[] xy2 = new int[] { (int) Math.floor (samplePoint[0]), (int) Math.ceil (samplePoint[1]) };
      int[] xy3 = new int[] { (int) Math.ceil (samplePoint[0]), (int) Math.floor (samplePoint[1]) };
      int[] xy4 = new int[] { (int) Math.ceil (samplePoint[0]), (int) Math.ceil (samplePoint[1]) };

      // Read the values for the 4 corners around our point
      long[] val1 = readOutputsAt (xy1);
      long[] val2 = readOutputsAt (xy2);
      long[] val3 = readOutputsAt (xy3);
      long[] val4 = readOutputsAt (xy4);

      // Calculate weights for the four values based on our distance
      // from the other points
      float dx = (float) (Math.ceil (samplePoint[0]) - samplePoint[0]);
      float dy = (float) (Math.ceil (samplePoint[1]) - samplePoint[1]);
      float w1 = dx * dy;
      float w2 = dx * (1 - dy);
      float w3 = (1 - dx) * dy;
      float w4 = (1 - dx) * (1 - dy);

      float[] v = new float[range.length];
      for (int i = 0; i < range.length; ++i) {
        v[i] = val1[i] * w1 + val2[i] * w2 + val3[i] * w3 + val4[i] * w4;
      }

      return v;
    } else {
      // N dimensional interpolation
      long[][] vals = new long[(int) Math.pow (2, domain.length)][];

      // corners and cornerWeights use the same bit-to-dimension rule, so vals[j] and weights[j]
      // refer to the same corner.
      int[][] perms = corners (samplePoint);

      // Read values at the 2^N corners around point
      for (int i = 0; i < vals.length; ++i)
        vals[i] = readOutputsAt (perms[i]);

      // Calculate n-dimensional weight for each corner
      float[] weights = cornerWeights (samplePoint);

      // Calculate interpolated value
      float[] v = new float[this.range.length];
      for (int i = 0; i < this.range.length; ++i)
        for (int j = 0; j < vals.length; ++j)
          v[i] += vals[j][i] * weights[j];

      return v;
    }
  }

  protected float interpolate (float x, float minX, float maxX, float minY, float maxY) {
    // Linear map from [minX, maxX] onto [minY, maxY]; for example, x = 0.3 on [0, 1] onto [0, 4]
    // gives 1.2.
    return minY + (x - minX) * (maxY - minY) / (maxX - minX);
  }

  public int getOrder () {
    return order;
  }

  @Override
  public float[] evaluate (float[] in) {
    // Step 1: Ensure input will fit in domain
    float[] v = new float[domain.length];
    for (int i = 0; i < domain.length; ++i) {
      v[i] = Math.min (Math.max (in[i], domain[i][0]), domain[i][1]);
    }

    // Step 2: Encode values
    for (int i = 0; i < domain.length; ++i) {
      v[i] = interpolate (v[i], domain[i][0], domain[i][1], encodeRanges[i][0], encodeRanges[i][1]);

      // Ensure value is still in sampling bounds
      v[i] = Math.min (Math.max (v[i], 0), sizes[i] - 1);
    }

    // Step 3: Interpolate
    float[] values = interpolateSamples (v);

    // Step 4: Decode values
    v = new float[range.length];
    for (int i = 0; i < range.length; ++i) {
      // Example: with 8-bit samples and Decode [0, 1], an interpolated 127.5 becomes 0.5.
      v[i] = interpolate (values[i], 0, maxSample, decodeRanges[i][0], decodeRanges[i][1]);

      // Ensure that the value is in the defined range
      v[i] = Math.min (Math.max (v[i], range[i][0]), range[i][1]);
    }

    return v;
  }

	/**
	 * Bit j of the corner index picks ceil for input j; for example, the sample (1.5, 2.2) gives
	 * corner 1 = (2, 2) and corner 2 = (1, 3).
	 */
	int[][] corners (float[] sample) {
		int[][] subSamples = new int[(int) Math.pow (2, sample.length)][];
		for (int i = 0; i < subSamples.length; ++i) {
			subSamples[i] = new int[sample.length];
			for (int j = 0; j < sample.length; ++j) {
				if ((0x1 << j & i) != 0)
					subSamples[i][j] = (int) Math.ceil (sample[j]);
				else
					subSamples[i][j] = (int) Math.floor (sample[j]);
			}
		}

		return subSamples;
	}

	/**
	 * Each weight multiplies, per input, the remainder when that input takes ceil or one minus it
	 * when it takes floor; a 1-D remainder of 0.25 gives {0.75, 0.25}.
	 */
	float[] cornerWeights (float[] sample) {
		float[] remainders = new float[sample.length];
		for (int i = 0; i < sample.length; ++i)
			remainders[i] = (float) (sample[i] - Math.floor (sample[i]));
		
		float[] weights = new float[(int)Math.pow (2, sample.length)];
		for (int i = 0; i < weights.length; ++i) {
			weights[i] = 1;
			for (int j = 0; j < sample.length; ++j) {
				if ((0x1 << j & i) != 0)
					weights[i] *= remainders[j];
				else
					weights[i] *= (1 - remainders[j]);
			}
		}

		return weights;
	}
}
