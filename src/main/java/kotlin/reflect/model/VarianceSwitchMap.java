/*
 * Builds a table once at class load that maps each Variance ordinal to a switch case number from 1
 * to 3.
 */
package kotlin.reflect.model;

/**
 * Maps {@link Variance} constants to switch case indices.
 */
public abstract class VarianceSwitchMap
{
	public static final int[] $SwitchMap$app$reflect$model$Variance;

	static {
		int[] mapping = new int[Variance.values().length];
		// Each store is guarded so that a constant absent at run time leaves its slot 0 instead of
		// failing class initialization. IN has ordinal 1, so mapping[1] becomes 2.
		try {
			mapping[Variance.INVARIANT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			mapping[Variance.IN.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			mapping[Variance.OUT.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$app$reflect$model$Variance = mapping;
	}
}
