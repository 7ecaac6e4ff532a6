/*
 * Builds exponent and logarithm tables for a finite field of size elements. Each element is
 * reached by repeated doubling, reduced by a primitive polynomial, so multiply needs only two
 * lookups, an addition and a modulo. The static instances preset the fields used by QR and Data
 * Matrix codes. The constructor fills both tables before creating zeroPolynomial, and nothing
 * changes them afterwards.
 */
package app.galois;

import app.dispatch.CodeUtils;

public final class GaloisField {

  public static final GaloisField qrCode4096 = new GaloisField(0x1069, 4096, 1); // x^12 + x^6 + x^5 + x^3 + 1
  public static final GaloisField qrCode1024 = new GaloisField(0x00409, 1024, 1); // x^10 + x^3 +1
  public static final GaloisField qrCode64 = new GaloisField(0x00043, 64, 1); // x^6 + x + 1
  public static final GaloisField qrCode16 = new GaloisField(0x00013, 16, 1); // x^4 + x + 1
  public static final GaloisField dataMatrix256 = new GaloisField(0x0011D, 256, 0); // x^8 + x^4
                                                                                    // +
                                                                                    // x^3 + x^2 +
                                                                                    // 1
  public static final GaloisField qrCode256 = new GaloisField(0x0012d, 256, 1); // x^8 + x^5 + x^3
                                                                                // + x^2 + 1


  public final int[] expTable;
  public final int[] logTable;
  public final Polynomial zeroPolynomial;
  public final int primitive;
  public final int size;
  public final int generatorBase;

  public GaloisField(int primitive, int size, int generatorBase) {
    this.primitive = primitive;
    this.size = size;
    this.generatorBase = generatorBase;

    expTable = new int[size];
    logTable = new int[size];
    int x = 1;
    // Each step doubles x and, once x reaches size, XORs in the primitive polynomial to clear the
    // overflow bit. In the 16-element field, 8 doubles to 16, and 16 ^ 0x13 gives 3, so
    // expTable[4] is 3.
    for (int i = 0; i < size; i++) {
      expTable[i] = x;
      x <<= 1; // x = x * 2; the generator alpha is 2
      if (x >= size) {
        x ^= primitive;
        x &= size-1;
      }
    }
    // Stops at size-2 because expTable[size-1] cycles back to 1 and would overwrite logTable[1]
    // with size-1.
    for (int i = 0; i < size-1; i++) {
      logTable[expTable[i]] = i;
    }
    // logTable[0] == 0 but this should never be used
    zeroPolynomial = new Polynomial(this, new int[]{0});
  }

  public final int multiply(int a, int b) {
    // Zero has no logarithm, so it is handled before the lookup.
    if (a == 0 || b == 0) {
      return 0;
    }
    // Exponents repeat with period size-1. In the 16-element field, multiply(2, 8) adds logs 1 and
    // 3 to get 4 and returns 3.
    return expTable[(logTable[a] + logTable[b]) % (size - 1)];
  }

  @Override
  public final String toString() {
    return CodeUtils.appendAndBuild(new StringBuilder("GF(0x").append(Integer.toHexString(primitive)).append(','), size, ')');
  }
}
