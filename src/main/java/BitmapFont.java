/*
 * Draws and measures text with a bitmap font whose glyph metrics come from a ".hf" resource and
 * whose pixels come from a same-named ".png" atlas. Strings are first turned by encode into a byte
 * array with four leading unused bytes and then one byte per character: ASCII glyphs, extended
 * glyphs from 128 up, then combined characters that stack two glyphs. layoutText walks those
 * bytes, placing each glyph with drawGlyph inside a clip that it narrows with saveClip and clipTo,
 * and packs height, width and overflow flags into its int result. measure and drawString are the
 * public entry points, and the clip fields are scratch state shared between these calls.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	/**
	 * Atlas holding every glyph; drawGlyph copies regions out of it.
	 */
	private Image image;
	/**
	 * Glyph-table index where extended glyphs begin; ASCII codes 32 up to 31+extOffset map to
	 * indices 0 upward.
	 */
	private int extOffset;
	private int extCount;
	/**
	 * Length of each per-glyph table; glyphWidths has extPairs more slots after it for combined
	 * characters.
	 */
	private int extTotal;
	private byte[] glyphWidths;
	/**
	 * Advance for each encoded byte value, filled by loadFont from index 32 up, so bytes below 32,
	 * line breaks included, keep 0.
	 */
	private byte[] widthTable;
	private byte[] glyphHeights;
	private byte[] glyphYOffsets;
	private byte[] glyphSrcX;
	private byte[] glyphSrcY;
	/**
	 * Two slots per combined character: the even slot holds the two-byte code that encode compares
	 * against, the odd slot holds the two packed glyph bytes.
	 */
	private char[] charMap;
	private int lineHeight;
	private int minAdvance;
	private int extPairs;
	/**
	 * Extra pixels after every glyph; it starts at -1, so each advance is width + minAdvance - 1.
	 */
	private int spacing;
	private int leading;
	/**
	 * Clip captured by saveClip; clipRight and clipBottom are kept so clipTo can intersect without
	 * recomputing them.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private int clipRight;
	private int clipBottom;

	public BitmapFont(String name)
	{
		charMap = null;
		new Hashtable();
		loadFont(name);
		try
		{
			// A failed image load is only logged, leaving image null while the metrics loaded
			// above stay usable for measuring.
			image = Image.createImage(name + ".png");
		}
		catch (Exception e)
		{
			System.out.println("createImage " + name + " Exception " + e);
		}
		spacing = -1;
	}

	private void loadFont(String name) {
		InputStream is = null;
		try {
			is = "".getClass().getResourceAsStream(name + ".hf");
			// Header: three skipped bytes, then minAdvance, lineHeight, extOffset, extCount and
			// extPairs, one unsigned byte each.
			is.read();
			is.read();
			is.read();
			minAdvance = is.read();
			lineHeight = is.read();
			extOffset = is.read();
			extCount = is.read();
			extTotal = extOffset + extCount;
			extPairs = is.read();
			charMap = new char[extPairs << 1];
			// Four bytes per combined character: a big-endian 16-bit code followed by the two
			// glyph bytes it is built from.
			byte[] charData = new byte[extPairs << 2];
			is.read(charData);
			glyphSrcX = new byte[extTotal];
			is.read(glyphSrcX, 0, extTotal);
			glyphSrcY = new byte[extTotal];
			is.read(glyphSrcY, 0, extTotal);
			glyphHeights = new byte[extTotal];
			is.read(glyphHeights, 0, extTotal);
			// Widths must be read before the loop below, because glyphAdvance looks them up for
			// each part of a combined character.
			glyphWidths = new byte[extTotal + extPairs];
			is.read(glyphWidths, 0, extTotal);
			glyphYOffsets = new byte[extTotal];
			is.read(glyphYOffsets, 0, extTotal);
			int i = 0, index = 0, j = extTotal;
			do {
				if (i >= extPairs << 1)
					break;
				char code = (char) (((charData[index++] & 0xff) << 8 | charData[index++] & 0xff) & 0xffff);
				byte hi = charData[index++];
				byte lo = charData[index++];
				// The combined width is the wider part's advance less minAdvance, so glyphAdvance
				// can add minAdvance back later; parts with advances 7 and 9 and minAdvance 1
				// store 8.
				glyphWidths[j++] = (byte) (Math.max(glyphAdvance(hi),
						glyphAdvance(lo))
						- minAdvance & 0xff);
				charMap[i++] = code;
				charMap[i++] = (char) (((hi & 0xff) << 8 | lo & 0xff) & 0xffff);
			} while (true);
			// Built last because values from 128+extCount read the combined widths just written;
			// the (byte) cast sends 128 and up through glyphAdvance's extended branch.
			widthTable = new byte[256];
			for (i = 32; i < 128 + extCount + extPairs; i++)
				widthTable[i] = (byte) (glyphAdvance((byte) i) & 0xff);

		} catch (Exception exception) {
			System.out.println("!" + exception.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Leaves bytes 0 to 3 at zero and writes character i at index i+4. A character with no glyph
	 * stays 0, which layoutText neither draws nor treats as a line break.
	 */
	private byte[] encode(String s)
	{
		int slength = s.length();
		char sbuffer[] = new char[slength];
		byte buffer[] = new byte[slength+4];
		if(s == null)
		{
			return null;
		}
		s.getChars(0, slength, sbuffer, 0);
	    for(int i = 0; i<slength; i++)
	    {
	    	if(sbuffer[i] >= 128)
	    	{
	    		// Packs the character as its two UTF-8 bytes in one char, so U+00E9 becomes
	    		// 0xC3A9, the form the charMap codes use; a match at pair j yields unsigned byte
	    		// 128+extCount+j/2.
	    		sbuffer[i] = (char)( 0xc080 | (sbuffer[i] << 2) & 0x1f00 | sbuffer[i] & 0x3f);
	    		for (int j = 0; j < (extPairs << 1); j += 2) {
                    if (sbuffer[i] == charMap[j])
                    {
                        buffer[i + 4] = (byte) (-128 + (j >> 1) + extCount);
                        break;
                        }
                       }
                    }
	    	else if(sbuffer[i] < 32 + extOffset)
                buffer[i + 4] = (byte) (sbuffer[i] & 127);	          
	        }
	    
	    return buffer;
	}

	/**
	 * Returns the glyph width plus minAdvance, with 0 for control bytes. Negative bytes (128 and
	 * up unsigned) have their top bit cleared and are offset by extOffset, so values from extCount
	 * upward land on the combined widths stored after extTotal.
	 */
	private int glyphAdvance(byte c)
	{
        if (0 <= c && c < 32)
            return 0;
        if ((c & ~127) == 0)
            return glyphWidths[c - 32] + minAdvance;
        else
            return glyphWidths[(c ^ 0xffffff80) + extOffset] + minAdvance;
    }

	/**
	 * Sums advance plus spacing up to the first line break, then drops one trailing
	 * minAdvance+spacing; two glyphs of width 5 with minAdvance 1 and spacing -1 give 5+5 = 10.
	 */
	private int measureLine(byte data[])
	{
        int width = 0;
        if(4 >= data.length)
            return 0;
        for(int i = 4; i<data.length;i++)
        {
           if(data[i]==10||data[i]==13)
               break;
           width += widthTable[data[i] & 255] + spacing;
        }

        return width - (minAdvance + spacing);
    }

	public final int measure(String text)
	{
        return measureLine(encode(text));
    }

	public final int getLineHeight()
	{
        return lineHeight + leading;
    }

	/**
	 * Counts one line plus one more per break byte, each lineHeight+leading, and then removes the
	 * last leading; "a\nb" with lineHeight 10 and leading 2 gives 24-2 = 22, and "\r\n" counts as
	 * two breaks.
	 */
	private int measureHeight(byte data[])
	{
        int height = lineHeight+leading;
        if(4 >= data.length)
            return 0;
        for(int i = 4; i<data.length; i++)
        {
        	if(data[i]==10||data[i]==13)
            	height += lineHeight+leading;
        }

        return height - leading;
    }

	/**
	 * Lays the text out with no box width or height and returns the pixel width held in bits 10 to
	 * 20 of layoutText's result.
	 */
	public final int drawString(Graphics g, String text, int x, int y, int anchor, boolean replace_dollar)
	{
		if(replace_dollar)
		{
			int s1=0;//Get first $
			int s2=0;
			int s3=0;
			// Moves the first '$' to the end of its word, so "$5 off" becomes "5$ off"; with no
			// space after it, the '$' moves to the end of the string.
			s1=text.indexOf("$");
			if(s1!=-1)
			{
				char[] oString=text.toCharArray();
				s2=text.indexOf(" ",s1);
				if(s2==-1)
				{
					s2=text.length();
				}
				for(s3=s1;s3<s2-1;s3++)
				{
					oString[s3]=oString[s3+1];
				}
				oString[s3]='$';
				text=String.valueOf(oString);
			}
		}
		return drawBytes(g, encode(text), x, y, -1, -1, 0, anchor)>>10&0x7ff;
	}

	private int drawBytes(Graphics g, byte data[], int x, int y, int w, int h, int scrollY, int anchor)
	{
		return layoutText(g, data, x, y, w, h, scrollY, anchor);
	}

	/**
	 * Anchor bits follow Graphics: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32,
	 * BASELINE 64. With h > 0 the text is clipped to a box and scrollY pixels scroll off its top.
	 * The result holds the height in bits 0 to 9 (h when cut off), a width in bits 10 to 20,
	 * 0x200000 when lines lie above the box and 0x400000 when text runs past its bottom.
	 */
	private final int layoutText(Graphics g, byte data[], int x, int y, int w, int h, int scrollY, int anchor) {
		int cap = 0;
		int k = 4;
		int data_len = data.length;
		int newx = 0;
		int flags = 0;
		int j = 0;
		int yinc = lineHeight + leading;
		int maxWidth = 0;
		if(4>=data_len)
			return 0;
		// Anchor 0 is treated as TOP|LEFT.
		if(anchor == 0)
			anchor = 0x14;
		if((anchor & 0x60) != 0)
		{
			y -= measureHeight(data);
		} else
		if((anchor & 2) != 0)
		{
			y -= measureHeight(data) >> 1;
		}
		int page_y = y;
		int curY = y - scrollY;
		// Captures the caller's clip so that clipTo can intersect the box with it.
		saveClip(g);
		int curX;
		if(w >0)
		{
			if((anchor & 8) != 0)
			{
				curX = x - w;
			} else
			if((anchor & 1) != 0)
			{
				curX = x - (w >> 1);
			} else
			{
				curX = x;
			}
			if(h >0)
			{
				clipTo(g, curX, page_y, w, h);
			} else
			{
				clipTo(g, curX, page_y, w, clipHeight);
			}
		} else
		{
			if((anchor & 8) != 0)
			{
				curX = x - clipWidth;
			} else
			if((anchor & 1) != 0)
			{
				curX = x - (clipWidth >> 1);
			} else
			{
				curX = x;
			}
			if(h >0)
			{
				clipTo(g, curX, page_y, clipWidth, h);
			}
		}
		// the text box clip is the one restored after each glyph
		saveClip(g);
		if(h > 0)
		{
			// Nothing is drawn when the first line's top already lies less than one lineHeight
			// above the bottom of the box.
			if(curY >= page_y + h - (yinc - leading))
				return 0x200000;
			// skip the lines scrolled above the box
			for(; curY <= page_y - yinc; curY += yinc)
			{
				flags |= 0x200000;
				do
				{
					cap = data[k++] & 0xff;
				} while(k < data_len && cap != 13 && cap != 10);
				if(k >= data_len)
					return 0x200000;
			}
			if(curY < page_y)
				flags |= 0x200000;
		}
		// Right-aligned or centred text needs each line's width before drawing it, so lineStart
		// sends the first line through the line-start branch once without consuming a byte.
		int lineStart = (anchor & 9) != 0 ? 1 : 0;
		while(k < data_len)
		{
			cap = (data[k]) & 0xff;
			if(lineStart == 0 && cap >= 32)
			{
				if(cap == 32)
				{
					// A space draws nothing and advances by glyph slot 0's width, which is the
					// slot for ASCII 32.
					curX += glyphWidths[0] + minAdvance + spacing;
				} else
				if(cap < 128)
				{
					curX += drawGlyph(g, cap - 32, curX, curY) + minAdvance + spacing;
				} else
				{
					cap -= 128;
					if(cap < extCount)
					{
						curX += drawGlyph(g, cap + extOffset, curX, curY) + minAdvance + spacing;
					} else
					{
						// combined character: draw both packed glyphs centred in its width
						j = cap - extCount;
						for(int shift = 8; shift >= 0; shift -= 8)
						{
							int packed = charMap[(j << 1) + 1];
							// A byte below 32 is an empty half of the pair; other bytes map to
							// glyph indices the same way single bytes do.
							if((cap = packed >> shift & 0xff) < 32)
								continue;
							if(cap < 128)
								cap -= 32;
							else
								cap -= 128 - extOffset;
							if(cap < extTotal)
								drawGlyph(g, cap, curX + (glyphWidths[extTotal + j] - glyphWidths[cap] >> 1), curY);
						}

						curX += glyphWidths[extTotal + j] + minAdvance + spacing;
					}
				}
			} else
			if(lineStart != 0 || cap == 10 || cap == 13)
			{
				// Without LEFT, the coming line's widths are summed from the current byte to the
				// next break and curX is placed from that sum; with LEFT, the finished line's
				// width feeds maxWidth.
				if((anchor & 4) == 0)
				{
					int k0 = k;
					int lineWidth;
					for(lineWidth = widthTable[data[k0] & 0xff] + spacing; ++k0 < data_len && data[k0] != 10 && data[k0] != 13;)
					{
						lineWidth += widthTable[data[k0] & 0xff] + spacing;
					}

					lineWidth -= minAdvance + spacing;
					if(lineWidth > maxWidth)
					{
						maxWidth = lineWidth;
					}
					if((anchor & 8) != 0)
					{
						curX = x - lineWidth;
					} else
					if((anchor & 1) != 0)
					{
						curX = x - (lineWidth >> 1);
					} else
					{
						curX = x;
					}
				} else
				{
					int width = curX - x;
					if(width > maxWidth)
					{
						maxWidth = width;
					}
					curX = x;
				}
				if(lineStart != 0)
				{
					lineStart = 0;
					continue;
				}
				curY += yinc;
				if(h > 0 && curY >= page_y + h)
				{
					// Stops as soon as the next line would start below the box, leaving the
					// remaining bytes undrawn.
					return flags | 0x400000 | h | w << 10;
				}
			}
			k++;
		}

		int lastWidth;
		if((anchor & 4) != 0 && (lastWidth = curX - x) > maxWidth)
		{
			maxWidth = lastWidth;
		}
		if(h > 0 && curY + yinc > page_y + h)
		{
			return flags | 0x400000 | h | maxWidth << 10;
		}
		// curY+yinc-page_y counts the last line too: two lines with yinc 12 give 24.
		return flags | curY + yinc - page_y | maxWidth << 10;
	}

	/**
	 * Draws the glyph at its atlas position, shifted down by its y offset, and returns its raw
	 * width; callers add minAdvance and spacing.
	 */
	private int drawGlyph(Graphics g, int index, int x, int y)
	{
		byte w = glyphWidths[index];
		byte h = glyphHeights[index];
        int drawX = x;
        int drawY = y + glyphYOffsets[index];
        int srcX = glyphSrcX[index] & 255;
        int srcY = glyphSrcY[index] & 255;
        g.drawRegion(image, srcX, srcY, w, h, 0, drawX, drawY, 20);
        // Resets the clip to the last saveClip, which during layout is the box clip.
        restoreClip(g);
        return w;
    }

	private void saveClip(Graphics g)
	{
		clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        clipRight = clipX + clipWidth;
        clipBottom = clipY + clipHeight;
    }

	private void restoreClip(Graphics g)
	{
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

	/**
	 * Intersects the rectangle with the saved clip; when the result is empty it returns false and
	 * leaves the clip unchanged.
	 */
	private boolean clipTo(Graphics g, int x, int y, int w, int h)
	{
		int left = x;
        int right = x + w;
        if(left < clipX)
            left = clipX;
        if(right > clipRight)
            right = clipRight;
        if(right <= left)
            return false;
        int top = y;
        int bottom = y + h;
        if(top < clipY)
            top = clipY;
        if(bottom > clipBottom)
            bottom = clipBottom;
        if(bottom <= top)
        {
            return false;
        } else
        {
            g.setClip(left, top, right - left, bottom - top);
            return true;
        }
    }
}
