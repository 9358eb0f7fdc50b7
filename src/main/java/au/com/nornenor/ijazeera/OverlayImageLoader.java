/*
 * Reads an image file made of an optional leading JPEG followed by little-endian tagged chunks,
 * and fills an ImageData with the decoded pixels, a per-pixel region mask and per-region geometry.
 * It then recolours the masked regions into a Bitmap. load must run before renderOverlay, because
 * it sets the argb, output, indexes and regions arrays that rendering reads. Chunk order matters
 * inside load as well: the mask size comes from the decoded picture, and layout records fill
 * regions created by an earlier chunk. Each region's four corners become a 3x3 projective matrix,
 * and the matrix helpers at the end do that homogeneous arithmetic with row vectors multiplied on
 * the left.
 */
package au.com.nornenor.ijazeera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Holds only static methods; all state lives in the ImageData, Bitmap and AreaColour arguments
 * passed in.
 */
public final class OverlayImageLoader {

	// region indexes are stored as single bytes in the mask
	private static final int MAX_REGIONS = 256;

	// deflate cannot expand its input by more than this factor
	private static final int MAX_INFLATE_RATIO = 1032;

	/**
	 * Builds the matrix that takes a point in the quad back to the rectangle (x1,y1)-(x2,y2) in
	 * texture space. computeBasis gives the unit-square-to-quad map, whose rows are then rescaled
	 * so the map starts from the rectangle. The adjugate stands in for the inverse because it
	 * differs only by the determinant, which cancels in the divide by w. Returns -1 and leaves
	 * inverse untouched when the rectangle has zero width or height or the quad is degenerate.
	 */
	private static int computeQuadInverse(float x1, float y1, float x2, float y2,
			final float quad[][], final float inverse[][]) {
		final int size = 3;
		float basis[][] = new float[size][size];

		int res = -1;

		float w = x2 - x1;
		float h = y2 - y1;

		if (w == 0 || h == 0) {
			return res;
		}

		res = computeBasis(quad, basis);
		if (res == -1) {
			return res;
		}

		// Composes with the rectangle-to-unit-square step u' = (u - x1) / w: rows 0 and 1 are
		// divided by w and h, and row 2 absorbs the offset. With x1 = y1 = 0 and w = h = 1, as the
		// layout chunk passes, the basis is unchanged.
		basis[0][0] = basis[0][0] / w;
		basis[1][0] = basis[1][0] / h;
		basis[2][0] = basis[2][0] - (x1 * basis[0][0] + y1 * basis[1][0]);

		basis[0][1] = basis[0][1] / w;
		basis[1][1] = basis[1][1] / h;
		basis[2][1] = basis[2][1] - (x1 * basis[0][1] + y1 * basis[1][1]);

		basis[0][2] = basis[0][2] / w;
		basis[1][2] = basis[1][2] / h;
		basis[2][2] = basis[2][2] - (x1 * basis[0][2] + y1 * basis[1][2]);

		adjugate3x3(basis, inverse);

		return res;
	}

	/**
	 * Returns the byte length of a JPEG starting at the buffer's position, from its start marker
	 * through its end marker. It returns 0 when the data does not start with one, the walk meets a
	 * non-marker, or the buffer runs out first. Segments are skipped by their stored lengths, and
	 * the data after a start-of-scan marker is searched byte by byte. The position is restored
	 * before returning, but the byte order is left big-endian, so the caller sets its own.
	 */
	private static int findJpegTrailerOffset(ByteBuffer buffer) {
		int jpegSize = 0;
		// The mark records where the JPEG starts, so reset both measures the size and restores the
		// position.
		buffer.mark();

		try {
			buffer.order(ByteOrder.BIG_ENDIAN);
			if ((buffer.getShort() & 0xFFFF) == 0xFFD8) {
				while (true) {
					int marker = buffer.getShort() & 0xFFFF;
					// A value that is not a 0xFF marker means the walk has lost the structure, so
					// jpegSize stays 0.
					if (marker < 0xFF00)
						break;

					if (marker == 0xFFD9) {
						int pos = buffer.position();
						buffer.reset();
						// The size includes the two end-marker bytes already read.
						jpegSize = pos - buffer.position();
						break;
					}

					// The stored length counts its own two bytes, so the next marker lies length -
					// 2 past the current position. For a length of 16 read at offset 4, the
					// position moves from 6 to 20.
					buffer.position((buffer.getShort() & 0xFFFF) + buffer.position() - 2);
					// Entropy-coded scan data has no length field, so after the scan header it is
					// read until a 0xFF followed by a real marker.
					if (marker == 0xFFDA) {
						while (true) {
							if ((buffer.get() & 0xFF) != 0xFF)
								continue;

							// 0 stuffs a data byte and D0-D7 are restart markers; both stay in the scan
							int next = buffer.get() & 0xFF;
							if (next == 0 || (next >= 0xD0 && next <= 0xD7))
								continue;

							break;
						}

						// Steps back over the 0xFF and the marker byte so the outer loop reads
						// that marker.
						buffer.position(buffer.position() - 2);
					}
				}
			}
		} catch (IllegalArgumentException e1) {
		} catch (BufferUnderflowException e1) {
		}

		// Exceptions also land here with jpegSize still 0, so the chunk parser then starts at byte
		// 0.
		buffer.reset();

		return jpegSize;
	}

	/**
	 * Counts mask bytes per region and stores each region's share of the identified pixels as a
	 * percentage. Mask bytes hold the region number plus one. For example, with 3 regions and mask
	 * bytes 1,1,2,0,0,3,3,3, the counts are 2, 1 and 3. Those 6 identified pixels give 33.3, 16.7
	 * and 50 percent. If no pixel is identified, 0 divided by 0 in float arithmetic gives NaN
	 * rather than throwing.
	 */
	private static void computeRegionPercentages(ImageData imageData) {
		int size = imageData.indexes.length;
		int regionsCount = imageData.regions.length;
		int[] regionPixelCounts = new int[regionsCount];

		for (int n = 0; n < regionsCount; n++) {
			regionPixelCounts[n] = 0;
		}

		int unidentified = 0;
		for (int n = 0; n < size; n++) {
			// Subtracting one and keeping the low 8 bits turns the signed byte into a number from
			// 0 to 255, so a 0 byte becomes 255.
			int region = (imageData.indexes[n] - 1) & 0xFF;
			if (region < regionsCount) {
				++regionPixelCounts[region];
			} else {
				++unidentified;
			}
		}

		// Row padding counts as unidentified, so it is taken from the padded size
		imageData.visibleCount = size - unidentified;

		for (int n = 0; n < regionsCount; n++) {
			float percent = (100.0f * regionPixelCounts[n]) / imageData.visibleCount;
			imageData.regions[n].percent = percent;
		}
	}

	/**
	 * Reads the whole stream and skips a leading JPEG if present. It then walks chunks made of a
	 * 4-byte tag, a 4-byte size, and a payload whose first byte picks raw (0) or deflated (1)
	 * storage. The tags orig, mask, imgp and layp fill imageData; other tags are skipped by their
	 * size. An IOException ends the load with nothing set. A DataFormatException or a bad name
	 * encoding stops parsing where it is, keeps what was already filled, and skips the percentage
	 * pass.
	 */
	public static final void load(InputStream in, final ImageData imageData) {
		try {
			// available() and a single read may each stop short of the end, so read until it
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(in.available());
			byte[] block = new byte[16 * 1024];
			for (int count; (count = in.read(block)) != -1;) {
				bytes.write(block, 0, count);
			}
			// Wrapping gives array offset 0, so buffer positions are also indexes into
			// buffer.array(). The Inflater, String and BitmapFactory calls below rely on this.
			ByteBuffer buffer = ByteBuffer.wrap(bytes.toByteArray());
			int jpegSize = findJpegTrailerOffset(buffer);
			// Chunks begin right after the JPEG, or at byte 0 when none was found.
			buffer.position(jpegSize);

			buffer.order(ByteOrder.LITTLE_ENDIAN);

			try {
				// Eight bytes are needed for the tag and size; fewer means the trailing data is
				// done.
				while (buffer.remaining() >= 8) {
					int chunk = buffer.getInt();
					int chunkSize = buffer.getInt();

					// The size must cover at least the compression byte and fit in what remains;
					// otherwise parsing stops quietly.
					if (chunkSize < 1 || buffer.remaining() < chunkSize)
						break;

					// pos is the start of the next chunk, taken before any handler moves the
					// shared buffer, so the loop resumes correctly however much a handler reads.
					int pos = buffer.position() + chunkSize;
					byte compressionType = buffer.get();
					// chunkSize now counts only the payload after the compression byte.
					--chunkSize;

					ByteBuffer data = null;
					switch (compressionType) {
					default:
						chunkSize = 0;
						data = null;
						break;
					// Raw payloads are read in place from the main buffer, starting just after the
					// compression byte.
					case 0:
						data = buffer;
						break;
					case 1:
						if (chunkSize < 4)
							throw new DataFormatException("truncated chunk");
						// Deflated payloads start with their inflated size, which must be
						// non-negative and at most 1032 times the compressed length; this also
						// bounds the allocation. A 100-byte payload has 96 compressed bytes,
						// giving a limit of 99072.
						int outSize = buffer.getInt();
						if (outSize < 0 || outSize > (long) (chunkSize - 4) * MAX_INFLATE_RATIO)
							throw new DataFormatException("invalid inflated size");
						Inflater inflater = new Inflater();
						inflater.setInput(buffer.array(), buffer.position(), chunkSize - 4);
						// A fresh buffer has position 0 and array offset 0, so handlers read it
						// from its start just as in the raw case.
						data = ByteBuffer.allocate(outSize);
						data.order(ByteOrder.LITTLE_ENDIAN);
						// If the data inflates to fewer bytes than stated, the rest of the array
						// stays zero.
						inflater.inflate(data.array());
						inflater.end();
						// From here on, chunkSize is the payload length the handlers see,
						// whichever storage was used.
						chunkSize = outSize;

						break;
					}

					switch (chunk) {
					case 0x7079616C: // "layp"
					{
						// Regions come from an earlier imgp chunk; without them the layout is
						// ignored.
						final RegionEntry[] regions = imageData.regions;
						if (regions == null || regions.length == 0)
							break;
						// These scratch matrices are shared by all regions of this chunk, and each
						// branch below overwrites them fully before use.
						final float[][] tmpSquare = new float[4][2];
						final float[][] tmpSquareUV = new float[4][2];
						final float[][] tmpBasis = new float[3][3];
						final float[][] tmpProduct = new float[3][3];
						final float[][] tmpInverseP = new float[3][3];
						final float[][] tmpBasisU = new float[3][3];

						// Records are equal slices of the payload, and integer division drops any
						// remainder. For example, 3 regions in 9468 bytes gives 3156-byte records.
						int recordSize = chunkSize / regions.length;
						int recordsStart = data.position();
						for (int n = 0; n < regions.length; n++) {
							int baseOffset = recordSize * n + recordsStart;
							int endOffset = baseOffset + recordSize;

							RegionEntry region = regions[n];
							// The name field is 512 bytes of UTF-16LE, read by absolute index
							// because array indexes match positions. trim drops padding characters
							// up to and including space, such as NUL.
							region.name = new String(data.array(), baseOffset, 64 * 4 * 2, "UTF-16LE").trim();
							data.position(baseOffset + 64 * 4 * 2);

							region.sourceWidth = data.getInt();
							region.sourceHeight = data.getInt();
							// Four bytes between the source height and the level count are
							// skipped.
							data.position(data.position() + 4);
							region.levelCount = data.getInt();

							// Corner data sits at a fixed 3088 bytes into the record, whatever
							// lies between.
							data.position(baseOffset + 3072 + 16);
							float[][] corners = region.corners;
							for (int i = 0; i < 4; ++i) {
								float[] xy = corners[i];
								xy[0] = data.getFloat();
								xy[1] = data.getFloat();
							}

							region.pivotX = data.getFloat();
							region.pivotY = data.getFloat();
							// Eight bytes after the pivot are skipped.
							data.position(data.position() + 8);

							region.offsetX = data.getFloat();
							region.offsetY = data.getFloat();
							region.rotation = data.getFloat();

							// Tile coordinates are read only if the record has room for them,
							// otherwise both are -1. A 3156-byte record ends exactly after tileY,
							// while a 3148-byte one gets -1.
							boolean hasTilePosition = data.position() + 8 <= endOffset;
							if (hasTilePosition) {
								region.tileX = data.getInt();
								region.tileY = data.getInt();
							} else {
								region.tileX = -1;
								region.tileY = -1;
							}

							// transfer geometry
							QuadVertex[] quad = new QuadVertex[4];

							for (int i = 0; i < 4; ++i) {
								quad[i] = new QuadVertex();
							}

							// Texture coordinates run around the unit square in the same order as
							// the corners, so corner 0 maps to (0,0) and corner 2 maps to (1,1).
							quad[0].u = 0.0f;
							quad[0].v = 0.0f;

							quad[1].u = 1.0f;
							quad[1].v = 0.0f;

							quad[2].u = 1.0f;
							quad[2].v = 1.0f;

							quad[3].u = 0.0f;
							quad[3].v = 1.0f;

							for (int i = 0; i < 4; ++i) {
								float[] xy = corners[i];
								quad[i].x = xy[0];
								quad[i].y = xy[1];
							}

							float[][] inverseBasis = region.inverseBasis;

							// An axis-aligned texture rectangle starting at corner 0 uses the
							// rectangle form of the inverse. With the coordinates set above this
							// is the case, and computeQuadInverse over (0,0)-(1,1) gives the
							// adjugate of the corner basis.
							if (quad[0].v == quad[1].v && quad[2].v == quad[3].v && quad[1].u == quad[2].u
									&& quad[3].u == quad[0].u) {
								tmpSquare[0][0] = quad[0].x;
								tmpSquare[0][1] = quad[0].y;
								tmpSquare[1][0] = quad[1].x;
								tmpSquare[1][1] = quad[1].y;
								tmpSquare[2][0] = quad[2].x;
								tmpSquare[2][1] = quad[2].y;
								tmpSquare[3][0] = quad[3].x;
								tmpSquare[3][1] = quad[3].y;
								computeQuadInverse(quad[0].u, quad[0].v, quad[2].u, quad[2].v, tmpSquare,
										inverseBasis);
							} else if (quad[0].u == quad[1].u && quad[2].u == quad[3].u && quad[1].v == quad[2].v
									&& quad[3].v == quad[0].v) {
								// Here the rectangle starts at corner 1, so the corner list is
								// rotated by one to keep the first point at the rectangle's start.
								tmpSquare[0][0] = quad[1].x;
								tmpSquare[0][1] = quad[1].y;
								tmpSquare[1][0] = quad[2].x;
								tmpSquare[1][1] = quad[2].y;
								tmpSquare[2][0] = quad[3].x;
								tmpSquare[2][1] = quad[3].y;
								tmpSquare[3][0] = quad[0].x;
								tmpSquare[3][1] = quad[0].y;
								computeQuadInverse(quad[1].u, quad[1].v, quad[3].u, quad[3].v, tmpSquare, inverseBasis);
							} else {
								tmpSquare[0][0] = quad[0].x;
								tmpSquare[0][1] = quad[0].y;
								tmpSquare[1][0] = quad[1].x;
								tmpSquare[1][1] = quad[1].y;
								tmpSquare[2][0] = quad[2].x;
								tmpSquare[2][1] = quad[2].y;
								tmpSquare[3][0] = quad[3].x;
								tmpSquare[3][1] = quad[3].y;
								// General case: the picture quad goes to the unit square through
								// the adjugate of its basis, then the unit square goes to the
								// texture quad. Multiplying in that order with row vectors applies
								// the inverse first.
								int retP = computeBasis(tmpSquare, tmpBasis);
								adjugate3x3(tmpBasis, tmpInverseP);

								tmpSquareUV[0][0] = quad[0].u;
								tmpSquareUV[0][1] = quad[0].v;
								tmpSquareUV[1][0] = quad[1].u;
								tmpSquareUV[1][1] = quad[1].v;
								tmpSquareUV[2][0] = quad[2].u;
								tmpSquareUV[2][1] = quad[2].v;
								tmpSquareUV[3][0] = quad[3].u;
								tmpSquareUV[3][1] = quad[3].v;
								int retU = computeBasis(tmpSquareUV, tmpBasisU);

								// If either basis is degenerate, the region keeps its previous
								// matrix, which is all zeros when fresh from imgp.
								if (retP == -1 || retU == -1) {
									continue;
								}

								multiplyMatrices(tmpInverseP, tmpBasisU, tmpProduct);

								inverseBasis[0][0] = tmpProduct[0][0];
								inverseBasis[0][1] = tmpProduct[0][1];
								inverseBasis[0][2] = tmpProduct[0][2];

								inverseBasis[1][0] = tmpProduct[1][0];
								inverseBasis[1][1] = tmpProduct[1][1];
								inverseBasis[1][2] = tmpProduct[1][2];

								inverseBasis[2][0] = tmpProduct[2][0];
								inverseBasis[2][1] = tmpProduct[2][1];
								inverseBasis[2][2] = tmpProduct[2][2];
							}
						}
					}
						break;
					case 0x70676D69: { // "imgp"
						if (chunkSize > 4) {
							// The region count must fit the single-byte mask range. A new array
							// replaces any regions read earlier, so their layout must follow in a
							// later layp chunk. A payload of 4 bytes or less leaves the regions as
							// they were.
							int regionCount = data.getInt();
							if (regionCount < 0 || regionCount > MAX_REGIONS)
								throw new DataFormatException("invalid region count");
							imageData.regions = new RegionEntry[regionCount];
							for (int n = 0; n < imageData.regions.length; ++n) {
								RegionEntry region = imageData.regions[n] = new RegionEntry();
								region.name = "";
								// These defaults stand until a layp record overwrites them. The
								// arrays are allocated here because the layout pass writes into
								// them in place.
								region.levelCount = 128;
								region.corners = new float[4][2];
								region.cornerIds = new int[4][2];
								region.inverseBasis = new float[3][3];
								region.percent = 0;
							}
						}
					}
						break;
					case 0x6B73616D: // "mask"
					{
						// One byte per pixel, with rows padded to a multiple of 4 as
						// renderOverlay's pitch expects. Width 10 and height 5 give 12-byte rows
						// and 60 bytes. The size comes from orig, so that chunk must come first.
						int rowWidth = imageData.width * 1;
						int paddedRowWidth = (rowWidth + 3) & ~3;
						int maskSize = paddedRowWidth * imageData.height;
						imageData.indexes = new byte[maskSize];
						data.get(imageData.indexes, 0, maskSize);
					}
						break;
					case 0x6769726F: // "orig"
					{
						// Decodes at native size in 32-bit ARGB, so getPixels yields exactly one
						// int per pixel of the reported width and height.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inScaled = false;
						options.inSampleSize = 1;
						options.inTempStorage = new byte[16 * 1024];

						Bitmap bitmap = BitmapFactory.decodeByteArray(data.array(), data.position(), chunkSize, options);

						imageData.width = bitmap.getWidth();
						imageData.height = bitmap.getHeight();
						// argb keeps the untouched picture that every render reads. output starts
						// as a copy and is what renderOverlay writes into the Bitmap.
						imageData.argb = new int[imageData.width * imageData.height];
						imageData.output = new int[imageData.width * imageData.height];

						bitmap.getPixels(imageData.argb, 0, imageData.width, 0, 0, imageData.width, imageData.height);
						bitmap.getPixels(imageData.output, 0, imageData.width, 0, 0, imageData.width, imageData.height);
						// The pixels have been copied out, so the native bitmap memory is released
						// at once.
						bitmap.recycle();
					}
						break;
					default:
						break;
					}

					// Jumps to the next chunk whatever the handler consumed.
					buffer.position(pos);
				}

				// Percentages need both the mask and the regions, so they are computed once after
				// all chunks are read.
				computeRegionPercentages(imageData);
			} catch (DataFormatException e1) {
			} catch (UnsupportedEncodingException e4) {
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Multiplies the row vector (x, y, w) by the matrix, so row 2 carries the translation. The
	 * components are copied first, so to may be the same array as vector.
	 */
	private static void transformVector(float[] vector, float[][] matrix, float[] to) {
		float x = vector[0];
		float y = vector[1];
		float w = vector[2];

		float[] m0 = matrix[0];
		float[] m1 = matrix[1];
		float[] m2 = matrix[2];

		to[0] = m0[0] * x + m1[0] * y + m2[0] * w;
		to[1] = m0[1] * x + m1[1] * y + m2[1] * w;
		to[2] = m0[2] * x + m1[2] * y + m2[2] * w;
	}

	private static void setIdentity(float[][] matrix) {
		float[] m0 = matrix[0];
		m0[0] = 1;
		m0[1] = 0;
		m0[2] = 0;

		float[] m1 = matrix[1];
		m1[0] = 0;
		m1[1] = 1;
		m1[2] = 0;

		float[] m2 = matrix[2];
		m2[0] = 0;
		m2[1] = 0;
		m2[2] = 1;
	}

	/**
	 * Writes the transposed cofactor matrix, which equals the determinant times the inverse;
	 * callers rely on the divide by w to cancel that factor. adjugate must be a different array
	 * from matrix, because entries are written while others are still being read.
	 */
	private static void adjugate3x3(float[][]matrix, float[][] adjugate) {
		adjugate[0][0] = matrix[1][1] * matrix[2][2] - matrix[1][2] * matrix[2][1];
		adjugate[1][0] = matrix[1][2] * matrix[2][0] - matrix[1][0] * matrix[2][2];
		adjugate[2][0] = matrix[1][0] * matrix[2][1] - matrix[1][1] * matrix[2][0];

		adjugate[0][1] = matrix[2][1] * matrix[0][2] - matrix[2][2] * matrix[0][1];
		adjugate[1][1] = matrix[2][2] * matrix[0][0] - matrix[2][0] * matrix[0][2];
		adjugate[2][1] = matrix[2][0] * matrix[0][1] - matrix[2][1] * matrix[0][0];

		adjugate[0][2] = matrix[0][1] * matrix[1][2] - matrix[0][2] * matrix[1][1];
		adjugate[1][2] = matrix[0][2] * matrix[1][0] - matrix[0][0] * matrix[1][2];
		adjugate[2][2] = matrix[0][0] * matrix[1][1] - matrix[0][1] * matrix[1][0];
	}

	/**
	 * Computes to = left * right. With row vectors, p * left * right applies left first, which is
	 * how renderOverlay chains its steps. to must differ from both inputs, because a result row is
	 * written while the matching rows are still being read.
	 */
	private static void multiplyMatrices(float[][] left, float[][] right, float[][] to) {
		float[] rightv0 = right[0];
		float[] rightv1 = right[1];
		float[] rightv2 = right[2];

		for (int i = 0; i < 3; i++) {
			float[] leftRow = left[i];
			float[] resultRow = to[i];

			resultRow[0] = leftRow[0] * rightv0[0] + leftRow[1] * rightv1[0] + leftRow[2] * rightv2[0];
			resultRow[1] = leftRow[0] * rightv0[1] + leftRow[1] * rightv1[1] + leftRow[2] * rightv2[1];
			resultRow[2] = leftRow[0] * rightv0[2] + leftRow[1] * rightv1[2] + leftRow[2] * rightv2[2];
		}
	}

	/**
	 * Writes a recoloured picture into bitmap one row at a time, from argb, the mask, and each
	 * region's AreaColour mode. Mode 0 copies the source pixel, 1 leaves output as it was, 2 tints
	 * by a solid colour, and 3 maps a tiled texture through the region's perspective matrix.
	 * areaColours needs an entry for every region. Returns false, with only earlier rows written,
	 * if the thread is interrupted, and true when every row is done.
	 */
	public static final boolean renderOverlay(final ImageData imageData, Bitmap bitmap, AreaColour[] areaColours) {
		{

			Rect rect = new Rect(0, 0, imageData.width, imageData.height);

			final int firstRow = rect.top;
			final int lastRow = rect.bottom;
			final int firstColumn = rect.left;
			final int lastColumn = rect.right;

			final int[] argb = imageData.argb;
			final byte[] indexes = imageData.indexes;
			final int[] output = imageData.output;
			// Mask rows are padded to a multiple of 4 bytes, as in load, while argb and output
			// rows are exactly width long.
			final int pitchSourceRow = (imageData.width + 3) & ~3;

			final int regionsCount = imageData.regions.length;

			// Each entry is a region's reference brightness as a sum of three channels. With
			// levelCount 128 it is 384, so a source pixel averaging 128 per channel reproduces the
			// chosen colour, and brighter pixels exceed it.
			final int[] scalars = new int[regionsCount];
			final float[][][] matrixes = new float[regionsCount][3][3];

			final int RegionMethod_None = 0;
			final int RegionMethod_Skip = 1;
			final int RegionMethod_Solid = 2;
			final int RegionMethod_Tileset = 3;

			// The array is sized for every possible mask byte, so lookups stay in range. Entries
			// with no region stay None and copy the source pixel, which covers mask byte 0 when
			// there are fewer than 256 regions.
			final int[] method = new int[MAX_REGIONS];
			for (int n = 0; n < MAX_REGIONS; ++n) {
				method[n] = RegionMethod_None;
			}

			final float[][] tmpElements = new float[3][3];
			final float[][] tmpMatrix1 = new float[3][3];
			final float[][] tmpMatrix2 = new float[3][3];

			for (int n = 0; n < regionsCount; n++) {
				final RegionEntry region = imageData.regions[n];
				final AreaColour areaColour = areaColours[n];
				region.colour = areaColour.colour;
				scalars[n] = region.levelCount * 3;

				switch (areaColour.mode) {
				case 0: {
					method[n] = RegionMethod_None;
				}
					break;

				case 1: {
					method[n] = RegionMethod_Skip;
				}
					break;

				case 2: {
					method[n] = RegionMethod_Solid;
				}
					break;

				case 3: {
					method[n] = RegionMethod_Tileset;

					// The texture matrix is a chain applied in order to a picture point: into the
					// region's unit square, shift by minus the pivot, scale, rotate, then shift by
					// the tileset offset.
					setIdentity(tmpElements);

					tmpElements[2][0] = -region.pivotX;
					tmpElements[2][1] = -region.pivotY;

					multiplyMatrices(region.inverseBasis, tmpElements, tmpMatrix1);
					setIdentity(tmpElements);

					// A zero scale skips the division instead of dividing by zero.
					if (areaColour.scale != 0) {
						tmpElements[0][0] = region.offsetX / areaColour.scale;
						tmpElements[1][1] = region.offsetY / areaColour.scale;
					} else {
						tmpElements[0][0] = region.offsetX;
						tmpElements[1][1] = region.offsetY;
					}

					multiplyMatrices(tmpMatrix1, tmpElements, tmpMatrix2);
					setIdentity(tmpElements);

					// degrees to radians, turning the other way
					float angle = (region.rotation + areaColour.angleOffset) * -0.017453292f;
					float angleCos = (float) Math.cos(angle);
					float angleSin = (float) Math.sin(angle);
					// With row vectors this sends (x, y) to (x cos - y sin, x sin + y cos).
					tmpElements[0][0] = angleCos;
					tmpElements[0][1] = angleSin;
					tmpElements[1][0] = -angleSin;
					tmpElements[1][1] = angleCos;

					multiplyMatrices(tmpMatrix2, tmpElements, tmpMatrix1);
					setIdentity(tmpElements);

					tmpElements[2][0] = areaColour.offsetX;
					tmpElements[2][1] = areaColour.offsetY * areaColour.tileset.tileHeights[0]
							/ areaColour.tileset.tileWidths[0];

					multiplyMatrices(tmpMatrix1, tmpElements, matrixes[n]);
				}
					break;

				default:
					break;
				}
			}

			final float[] screenpoint = new float[3];
			final float[] projection1 = new float[3];
			final float[] projection2 = new float[3];

			// For each column these hold the texture coordinates of the pixel above, so the level
			// of detail can use the vertical distance. Each tileset pixel overwrites its own
			// column after use.
			final float[] rowTempU = new float[imageData.width];
			final float[] rowTempV = new float[imageData.width];

			// texture coordinates of the row above the first row, used for the vertical level of detail
			if (firstRow > 0) {
				float deltaX, deltaY, deltaW, projU, projV, projW;
				deltaX = deltaY = deltaW = projU = projV = projW = 0.0f;
				int indexSource = firstRow * pitchSourceRow + firstColumn;
				int y = firstRow - 1;
				int regionLast = -1;

				for (int x = firstColumn; x < lastColumn; ++x) {
					int region = indexes[indexSource++] - 1 & 0xFF;

					switch (method[region]) {
					case RegionMethod_Tileset: {
						if (regionLast != region) {
							screenpoint[0] = 0.5f;
							screenpoint[1] = y + 0.5f;
							screenpoint[2] = 1.0f;

							transformVector(screenpoint, matrixes[region], projection1);

							float length = imageData.width - 1;
							screenpoint[0] = 0.5f + length;
							transformVector(screenpoint, matrixes[region], projection2);

							float inverseLength = 1.0f / length;
							deltaX = (projection2[0] - projection1[0]) * inverseLength;
							deltaY = (projection2[1] - projection1[1]) * inverseLength;
							deltaW = (projection2[2] - projection1[2]) * inverseLength;

							projU = deltaX * x + projection1[0];
							projV = projection1[1] + deltaY * x;
							projW = x * deltaW + projection1[2];
						}

						float u, v;
						if (projW != 0.0f) {
							float inverseW = 1.0f / projW;
							u = projU * inverseW;
							v = inverseW * projV;
						} else {
							v = projV;
							u = projU;
						}

						projU += deltaX;
						projV += deltaY;
						projW += deltaW;

						rowTempU[x] = u;
						rowTempV[x] = v;

						regionLast = region;
					}
						break;

					default:
						regionLast = -1;
						break;
					}
				}
			}

			// These values carry across pixels: the deltas and running projection of the current
			// run, the last solid tint, and the current texture level with its tile data. Each is
			// recomputed only when the region or level changes.
			float deltaX, deltaY, deltaW, projU, projV, projW, u, v;
			deltaX = deltaY = deltaW = projU = projV = projW = u = v = 0.0f;
			int colourR, colourG, colourB;
			colourR = colourG = colourB = 0;
			int levelObtained = Integer.MAX_VALUE;
			int lodCurrent = Integer.MAX_VALUE;
			int maxLoD = 0;
			int tilesW, tilesH;
			tilesW = tilesH = 0;
			float tilesSW, tilesSH;
			tilesSW = tilesSH = 0.0f;
			int[] tiles = null;
			float tileSize = 0.0f;
			float regionScale = 0.0f;
			Tileset tileset = null;

			int sampleR, sampleG, sampleB;
			int sourceRGB, sourceR, sourceG, sourceB;
			int sampleMin, sampleMax;
			int scalar;

			int indexSource = firstRow * pitchSourceRow + firstColumn;
			int indexOutput = firstRow * imageData.width + firstColumn;

			for (int y = firstRow; y < lastRow; ++y) {

				// Checked once per row; interrupted() also clears the thread's flag.
				if (Thread.interrupted()) {
					return false;
				}

				// regionLast = -1 makes the next pixel set up its region again. Other modes reset
				// it too, since the stepped projection is valid only across consecutive pixels of
				// one region.
				int regionLast = -1;
				for (int x = firstColumn; x < lastColumn; ++x) {
					// Operator precedence makes this (byte - 1) & 0xFF.
					int region = indexes[indexSource++] - 1 & 0xFF;

					switch (method[region]) {
					case RegionMethod_None:
						// None restores the original pixel, undoing any earlier render of that
						// area.
						output[indexOutput] = argb[indexOutput];
						regionLast = -1;
						break;

					case RegionMethod_Skip:
						// Skip keeps whatever output already holds from an earlier render.
						regionLast = -1;
						break;

					case RegionMethod_Solid:
						// Once per run, each colour channel becomes a 16.16 fixed-point gain over
						// the reference sum. For red 200 and a scalar of 384, colourR is 200 *
						// 65536 / 384 = 34133.
						if (regionLast != region) {
							int colour = areaColours[region].colour;
							scalar = scalars[region];

							// The masks and shifts place red, green and blue each at bit 16, so a
							// single shift right by 16 finishes the arithmetic later.
							colourR = (colour & 0xFF0000) / scalar;
							colourG = ((colour & 0xFF00) << 8) / scalar;
							colourB = ((colour & 0xFF) << 16) / scalar;
						}

						sourceRGB = argb[indexOutput];
						sourceB = sourceRGB & 0xFF;
						sourceG = (sourceRGB >> 8) & 0xFF;
						sourceR = (sourceRGB >> 16) & 0xFF;

						scalar = sourceB + sourceG + sourceR;

						// Each channel becomes colour * sourceSum / reference. A source sum of 384
						// gives 34133 * 384 >> 16 = 199 for red 200, one less because of
						// truncation.
						sampleR = (colourR * scalar) >> 16;
						sampleG = (colourG * scalar) >> 16;
						sampleB = (colourB * scalar) >> 16;

						sampleMax = sampleR > sampleG ? sampleR : sampleG;
						if (sampleMax < sampleB)
							sampleMax = sampleB;

						// When a channel exceeds 255, the largest is set to 255 and the other two
						// are solved so that the channel sum stays the same. The middle channel
						// also keeps its relative place between the smallest and largest. For R
						// 300, G 100, B 200 (sum 600), green becomes (600*200 - 255*300) / 300 =
						// 145. Blue becomes 145 + 110*100/200 = 200, giving 255, 145, 200.
						if (sampleMax > 255) {
							sampleMin = sampleR < sampleG ? sampleR : sampleG;
							if (sampleMin > sampleB) {
								sampleMin = sampleB;
							}
							if (sampleMin < 255) {
								if (sampleMax == sampleR) {
									if (sampleMin == sampleG) {
										int diff1 = sampleR - sampleG;
										int diff2 = sampleB - sampleG;

										sampleG = ((sampleR + sampleB + sampleG) * diff1 - 255 * (diff1 + diff2))
												/ (sampleR - sampleB + diff1);
										sampleB = sampleG + ((255 - sampleG) * diff2) / diff1;
									} else {
										int diff1 = sampleR - sampleB;
										int diff2 = sampleG - sampleB;

										sampleB = ((sampleR + sampleG + sampleB) * diff1 - 255 * (diff1 + diff2))
												/ (sampleR - sampleG + diff1);

										sampleG = sampleB + ((255 - sampleB) * diff2) / diff1;
									}
									sampleR = 255;

									// Rounding or a channel sum above 765 can still leave a
									// channel over 255, so both are clamped.
									if (sampleB > 255)
										sampleB = 255;

									if (sampleG > 255)
										sampleG = 255;

								} else if (sampleMax == sampleG) {
									if (sampleMin == sampleB) {
										int diff1 = sampleG - sampleB;
										int diff2 = sampleR - sampleB;

										sampleB = ((sampleG + sampleR + sampleB) * diff1 - 255 * (diff1 + diff2))
												/ (sampleG - sampleR + diff1);

										sampleR = sampleB + ((255 - sampleB) * diff2) / diff1;
									} else {
										int diff1 = sampleG - sampleR;
										int diff2 = sampleB - sampleR;

										sampleR = ((sampleG + sampleB + sampleR) * diff1 - 255 * (diff1 + diff2))
												/ (sampleG - sampleB + diff1);

										sampleB = sampleR + ((255 - sampleR) * diff2) / diff1;
									}
									sampleG = 255;

									if (sampleB > 255)
										sampleB = 255;

									if (sampleR > 255)
										sampleR = 255;

								} else {
									if (sampleMin == sampleR) {
										int diff1 = sampleB - sampleR;
										int diff2 = sampleG - sampleR;

										sampleR = ((sampleB + sampleG + sampleR) * diff1 - 255 * (diff1 + diff2))
												/ (sampleB - sampleG + diff1);

										sampleG = sampleR + ((255 - sampleR) * diff2) / diff1;
									} else {
										int diff1 = sampleB - sampleG;
										int diff2 = sampleR - sampleG;

										sampleG = ((sampleB + sampleR + sampleG) * diff1 - 255 * (diff1 + diff2))
												/ (sampleB - sampleR + diff1);

										sampleR = sampleG + ((255 - sampleG) * diff2) / diff1;
									}
									sampleB = 255;

									if (sampleG > 255)
										sampleG = 255;

									if (sampleR > 255)
										sampleR = 255;

								}
							} else {
								// Every channel is at least 255, so nothing is left to spread and
								// the pixel goes white.
								sampleB = 255;
								sampleG = 255;
								sampleR = 255;
							}
						}

						// -16777216 is 0xFF000000, so the packed pixel is opaque ARGB.
						output[indexOutput] = sampleB + ((sampleG << 8) + (sampleR << 16) - 16777216);
						regionLast = region;
						break;

					case RegionMethod_Tileset: {
						float prevU, prevV;
						int levelPrevious, lodPrevious;

						// At the start of a run, the row's first and last pixel centres are
						// projected, and the homogeneous coordinates are stepped linearly between
						// them. This is exact for a projective map, so only the divide by w is
						// done per pixel. Width 101 gives 100 steps, so each delta is a hundredth
						// of the span.
						if (regionLast != region) {
							screenpoint[0] = 0.5f;
							screenpoint[1] = y + 0.5f;
							screenpoint[2] = 1.0f;

							transformVector(screenpoint, matrixes[region], projection1);

							float length = imageData.width - 1;
							screenpoint[0] = 0.5f + length;
							transformVector(screenpoint, matrixes[region], projection2);

							float inverseLength = 1.0f / length;
							deltaX = (projection2[0] - projection1[0]) * inverseLength;
							deltaY = (projection2[1] - projection1[1]) * inverseLength;
							deltaW = (projection2[2] - projection1[2]) * inverseLength;

							// projection of the pixel to the left
							float leftX = x - 1;
							float projU0 = projection1[0] + deltaX * leftX;
							float projV0 = projection1[1] + deltaY * leftX;
							float projW0 = projection1[2] + leftX * deltaW;

							if (projW0 != 0) {
								float inverseW = 1.0f / projW0;
								prevU = projU0 * inverseW;
								prevV = inverseW * projV0;
							} else {
								prevV = projV0;
								prevU = projU0;
							}

							// Advancing from the left neighbour gives the current pixel, while the
							// neighbour itself gives the first pixel of a run a horizontal texture
							// distance.
							projU = projU0 + deltaX;
							projV = projV0 + deltaY;
							projW = projW0 + deltaW;

							tileset = areaColours[region].tileset;
							maxLoD = tileset.levelCount - 1;
							tileSize = tileset.tileWidths[0];
							regionScale = tileset.scale;
							regionLast = region;
							// MAX_VALUE makes the level be looked up afresh for this run.
							levelPrevious = Integer.MAX_VALUE;
							lodPrevious = Integer.MAX_VALUE;
						} else {
							// Inside a run, the previous pixel's coordinates and level are still
							// held in u, v, lodCurrent and levelObtained.
							prevV = v;
							prevU = u;
							lodPrevious = lodCurrent;
							levelPrevious = levelObtained;
						}

						// A w of 0 skips the divide and uses the homogeneous values as they are,
						// so no infinities arise.
						if (projW != 0) {
							float inverseW = 1.0f / projW;
							u = projU * inverseW;
							v = projV * inverseW;
						} else {
							v = projV;
							u = projU;
						}

						projU += deltaX;
						projV += deltaY;
						projW += deltaW;

						// level of detail from the texture distance to the neighbouring pixels
						float lod;
						// indexSource was already advanced, so minus 1 is this pixel and minus the
						// pitch is the pixel above. Only a neighbour in the same region has
						// meaningful values in rowTempU and rowTempV.
						if (y > 0 && region == (indexes[indexSource - 1 - pitchSourceRow] - 1 & 0xFF)) {
							float lodTopU = u - rowTempU[x];
							float lodTopV = v - rowTempV[x];
							float lodLeftU = u - prevU;
							float lodLeftV = v - prevV;

							if (lodTopU < 0)
								lodTopU = -lodTopU;
							if (lodTopV < 0)
								lodTopV = -lodTopV;

							float lodTop = lodTopV + lodTopU;

							if (lodLeftU < 0)
								lodLeftU = -lodLeftU;
							if (lodLeftV < 0)
								lodLeftV = -lodLeftV;

							// With the pixel above available, the left and top distances are
							// averaged; otherwise only the left distance is used, scaled by
							// 0.70710677.
							lod = (lodLeftV + lodLeftU + lodTop) * 0.49999997f;
						} else {
							float lodLeftU = u - prevU;
							float lodLeftV = v - prevV;

							if (lodLeftU < 0)
								lodLeftU = -lodLeftU;
							if (lodLeftV < 0)
								lodLeftV = -lodLeftV;

							lod = (lodLeftV + lodLeftU) * 0.70710677f;
						}

						// Stores this pixel's coordinates for the next row's top distance.
						rowTempU[x] = u;
						rowTempV[x] = v;

						// Reads the float's exponent bits to get floor(log2(lod * tileSize))
						// without calling a logarithm. A product of 5.0 gives 2, 0.3 gives -2 and
						// 0 gives -127, and the clamp below maps these into 0 to maxLoD.
						lodCurrent = (Float.floatToIntBits(lod * tileSize) >> 23 & 255) - 127;

						if (lodCurrent != lodPrevious) {
							if (lodCurrent < 0) {
								levelObtained = 0;
							} else if (lodCurrent > maxLoD) {
								levelObtained = maxLoD;
							} else {
								levelObtained = lodCurrent;
							}

							// Tile dimensions and texels are reloaded only when the level changes.
							// The vertical size is scaled by the tileset's scale.
							if (levelObtained != levelPrevious) {
								tilesW = tileset.tileWidths[levelObtained];
								tilesSW = tilesW;
								tilesH = tileset.tileHeights[levelObtained];
								tilesSH = tilesH * regionScale;
								tiles = tileset.tiles[levelObtained];
							}
						} else {
							levelObtained = levelPrevious;
						}

						// Coordinates are in tile units, so multiplying by the level's size gives
						// a texel, and the remainder wraps it into the tile. Negative remainders
						// are lifted back into range: u of -0.1 on a 64-wide level gives -6, then
						// 58.
						int ut = ((int) (u * tilesSW)) % tilesW;
						int vt = ((int) (v * tilesSH)) % tilesH;

						if (ut < 0)
							ut += tilesW;
						if (vt < 0)
							vt += tilesH;

						int texel = tiles[(vt) * tilesW + ut];

						sourceRGB = argb[indexOutput];
						sourceB = sourceRGB & 0xFF;
						sourceG = (sourceRGB >> 8) & 0xFF;
						sourceR = (sourceRGB >> 16) & 0xFF;

						// This is a 16.16 fixed-point gain; the shift binds after the addition, so
						// it is sourceSum * 65536 / reference. A sum equal to the reference gives
						// 65536 and leaves texel colours unchanged.
						scalar = (sourceB + sourceG + sourceR << 16) / scalars[region];

						sourceB = (texel & 0xFF) * scalar;
						sourceG = ((texel >> 8) & 0xFF) * scalar;
						sourceR = ((texel >> 16) & 0xFF) * scalar;

						sampleB = sourceB >> 16;
						sampleG = sourceG >> 16;
						sampleR = sourceR >> 16;

						// Overflow is spread across channels exactly as in the solid case.
						sampleMax = sampleR > sampleG ? sampleR : sampleG;
						if (sampleMax < sampleB) {
							sampleMax = sampleB;
						}
						if (sampleMax > 255) {
							sampleMin = sampleR < sampleG ? sampleR : sampleG;
							if (sampleMin > sampleB) {
								sampleMin = sampleB;
							}
							if (sampleMin < 255) {
								if (sampleMax == sampleR) {
									if (sampleMin == sampleG) {
										int diff1 = sampleR - sampleG;
										int diff2 = sampleB - sampleG;

										sampleG = ((sampleR + sampleB + sampleG) * diff1 - 255 * (diff1 + diff2))
												/ (sampleR - sampleB + diff1);
										sampleB = sampleG + ((255 - sampleG) * diff2) / diff1;
									} else {
										int diff1 = sampleR - sampleB;
										int diff2 = sampleG - sampleB;

										sampleB = ((sampleR + sampleG + sampleB) * diff1 - 255 * (diff1 + diff2))
												/ (sampleR - sampleG + diff1);

										sampleG = sampleB + ((255 - sampleB) * diff2) / diff1;
									}
									sampleR = 255;

									if (sampleB > 255)
										sampleB = 255;

									if (sampleG > 255)
										sampleG = 255;

								} else if (sampleMax == sampleG) {
									if (sampleMin == sampleB) {
										int diff1 = sampleG - sampleB;
										int diff2 = sampleR - sampleB;

										sampleB = ((sampleG + sampleR + sampleB) * diff1 - 255 * (diff1 + diff2))
												/ (sampleG - sampleR + diff1);

										sampleR = sampleB + ((255 - sampleB) * diff2) / diff1;
									} else {
										int diff1 = sampleG - sampleR;
										int diff2 = sampleB - sampleR;

										sampleR = ((sampleG + sampleB + sampleR) * diff1 - 255 * (diff1 + diff2))
												/ (sampleG - sampleB + diff1);

										sampleB = sampleR + ((255 - sampleR) * diff2) / diff1;
									}
									sampleG = 255;

									if (sampleB > 255)
										sampleB = 255;

									if (sampleR > 255)
										sampleR = 255;

								} else {
									if (sampleMin == sampleR) {
										int diff1 = sampleB - sampleR;
										int diff2 = sampleG - sampleR;

										sampleR = ((sampleB + sampleG + sampleR) * diff1 - 255 * (diff1 + diff2))
												/ (sampleB - sampleG + diff1);

										sampleG = sampleR + ((255 - sampleR) * diff2) / diff1;
									} else {
										int diff1 = sampleB - sampleG;
										int diff2 = sampleR - sampleG;

										sampleG = ((sampleB + sampleR + sampleG) * diff1 - 255 * (diff1 + diff2))
												/ (sampleB - sampleR + diff1);

										sampleR = sampleG + ((255 - sampleG) * diff2) / diff1;
									}
									sampleB = 255;

									if (sampleG > 255)
										sampleG = 255;

									if (sampleR > 255)
										sampleR = 255;

								}
							} else {
								sampleG = 255;
								sampleR = 255;
								sampleB = 255;
							}
						}

						output[indexOutput] = (sampleG << 8) + ((sampleR << 16) - 16777216) + sampleB;
					}
						break;

					default:
						break;
					}

					++indexOutput;
				}

				// Each finished row goes to the bitmap at once, so an interrupt leaves the earlier
				// rows drawn.
				bitmap.setPixels(output, y * imageData.width, imageData.width, 0, y, imageData.width, 1);

				// Skips the mask row padding; with the full-picture rectangle, output rows need no
				// extra step.
				indexSource += pitchSourceRow - imageData.width;
				indexOutput += imageData.width - rect.width();

			}

		}
		return true;
	}

	/**
	 * Fills basis with the projective map that takes the unit-square corners (0,0), (1,0), (1,1),
	 * (0,1) to quad[0] through quad[3]. It applies to row vectors (u, v, 1) followed by a divide
	 * by the third component. The general branch returns 1, and -1 means the edges leaving corner
	 * 2 are parallel, with basis left unchanged. For corners (10,20), (110,20), (110,70), (10,70),
	 * the rows are (100,0,0), (0,50,0), (10,20,1), giving (10 + 100u, 20 + 50v).
	 */
	private static int computeBasis(float[][] quad, float[][] basis) {
		final double epsilon = 1e-13;
		int retVal = -1;
		float dx0, dy0;
		// dx0 and dy0 are both zero exactly when the quad is a parallelogram, which makes the
		// perspective terms below zero.
		dx0 = quad[0][0] - quad[1][0] + quad[2][0] - quad[3][0];
		dy0 = quad[0][1] - quad[1][1] + quad[2][1] - quad[3][1];
		if (dx0 < epsilon && dx0 > epsilon && dy0 < epsilon && dy0 > epsilon) {
			basis[0][0] = quad[1][0] - quad[0][0];
			basis[1][0] = quad[2][0] - quad[1][0];
			basis[2][0] = quad[0][0];
			basis[0][1] = quad[1][1] - quad[0][1];
			basis[1][1] = quad[2][1] - quad[1][1];
			basis[2][1] = quad[0][1];
			basis[0][2] = 0.0f;
			basis[1][2] = 0.0f;
			basis[2][2] = 1.0f;
			retVal = 0;
		} else {
			float dx1, dx2, dy1, dy2;
			dx1 = quad[1][0] - quad[2][0];
			dy1 = quad[1][1] - quad[2][1];
			dx2 = quad[3][0] - quad[2][0];
			dy2 = quad[3][1] - quad[2][1];

			// z is the cross product of the two edges leaving corner 2 and is the denominator for
			// both perspective terms.
			float z = dx1 * dy2 - dx2 * dy1;

			if (z == 0.0) {
				retVal = -1;
			} else {
				basis[0][2] = (dx0 * dy2 - dx2 * dy0) / z;
				basis[1][2] = (dx1 * dy0 - dx0 * dy1) / z;
				basis[2][2] = 1.0f;

				basis[0][0] = quad[1][0] - quad[0][0] + basis[0][2] * quad[1][0];
				basis[1][0] = quad[3][0] - quad[0][0] + basis[1][2] * quad[3][0];
				basis[2][0] = quad[0][0];
				basis[0][1] = quad[1][1] - quad[0][1] + basis[0][2] * quad[1][1];
				basis[1][1] = quad[3][1] - quad[0][1] + basis[1][2] * quad[3][1];
				basis[2][1] = quad[0][1];
				retVal = 1;
			}
		}
		return retVal;
	}

}
