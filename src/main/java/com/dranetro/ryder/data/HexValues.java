/*
 * Defines twenty long flags, each with exactly one bit set, from bit 0 up to bit 19, so any set of
 * them can be combined with | into one mask and tested with &.
 */
package com.dranetro.ryder.data;

public class HexValues {
	/**
	 * Each name is the 1-based position of its bit: ONE is bit 0 (value 1), FIVE is bit 4 (0x10 =
	 * 16), and ONE | THREE gives 0x5, where (mask & THREE) != 0 tests for the third flag.
	 */
	public static final long ONE                   = 0x0000000000000001l;
	public static final long TWO                   = 0x0000000000000002l;
	public static final long THREE                 = 0x0000000000000004l;
	public static final long FOUR                  = 0x0000000000000008l;
	public static final long FIVE                  = 0x0000000000000010l;
	public static final long SIX                   = 0x0000000000000020l;
	public static final long SEVEN                 = 0x0000000000000040l;
	public static final long EIGHT                 = 0x0000000000000080l;
	public static final long NINE                  = 0x0000000000000100l;
	public static final long TEN                   = 0x0000000000000200l;
	public static final long ELEVEN                = 0x0000000000000400l;
	public static final long TWELVE                = 0x0000000000000800l;
	public static final long THIRTEEN              = 0x0000000000001000l;
	public static final long FOURTEEN              = 0x0000000000002000l;
	public static final long FIFTEEN               = 0x0000000000004000l;
	public static final long SIXTEEN               = 0x0000000000008000l;
	public static final long SEVENTEEN             = 0x0000000000010000l;
	public static final long EIGHTEEN              = 0x0000000000020000l;
	/**
	 * NINTEEN is bit 18, 0x40000 = 262144.
	 */
	public static final long NINTEEN               = 0x0000000000040000l;
	/**
	 * TWENTY is the highest flag here, bit 19, 0x80000 = 524288, so a mask of all twenty flags is
	 * 0xFFFFF.
	 */
	public static final long TWENTY                = 0x0000000000080000l;

}
