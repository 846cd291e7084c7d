/*
 * Keeps a running state across calls and turns each pair of raw temperature and humidity readings
 * into corrected values. Each compensate call stores the raw inputs, advances several groups of
 * linear state updates held in the static variables array, and uses coefficients from the fixed
 * constants table. It then publishes two outputs that the getters return. All state is static, so
 * every caller shares one sequence, and a result depends on every reading passed in since the
 * first call. Before any call the getters return 0.
 */
package com.gartarel.bandi.pico.utils;

public class Compensator {
	/**
	 * Shared state, indexed by position: 0 marks whether seeding has happened, 1 and 2 hold the
	 * latest raw inputs, 3 to 6 and 15 to 19 are carried from step to step, 13, 14 and 21 to 23
	 * are intermediates, and 20 and 24 are the outputs.
	 */
	private static double[] variables = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
	/**
	 * Coefficients are read by fixed index throughout compensate, so inserting or removing an
	 * entry shifts every later reference.
	 */
	private static final double[] constants = {1.0, 0.7273699045, -0.1041701213, 0.2364221066, 0.3563260138, 0.0686857253, -0.0957268924, 0.9634169936, 0.0934786946, 0.1408873647, 0.0271575786, 0.2375297844, 0.090575695, 0.0935515538, 0.1409971863, 0.0271787476, 0.3579954505, 0.1365120858, 0.2125053406, 0.0409627259, -0.1442297101, -0.0736959428, -0.0592581294, -0.0893114954, -0.017215766, 8.8827838898, 16.6451797485, 8.1872777939, 7.4770622253, -6.0528149605, 21.9482707977, 0.5233781338, 0.667316556, 0.3179832399, 0.0923708156, -0.1690897197, 0.8429018855, 0.2939563394, 1.9028048515, 0.2224427164, -0.0782247931, 0.3003866374, 2.1689016819, 0.0722839013, -0.2567971647, 0.0209596585, -0.2534552813, 0.9284207821, 0.0369220749, -0.0128648644, 0.0679669604, 0.0433780327, 0.3333333433, 0.0551102497, -0.2911555171, -0.1858219504, 4.283780098, -1.4279266596, -0.0031277058, 0.0165241286, 0.0105460677, 0.2681199908, 0.0810400024, 59.107334137, 0.0061070942, -0.0076765791, 0.0570737831, 256.0, 100.0};
	private static double mCompensatedTemp = 0;
	private static double mCompensatedHumid = 0;
	private static final int IDX_COMPENSATED_TEMP = 20;
	private static final int IDX_COMPENSATED_HUMID = 24;

	public static void compensate(double sensorTemp, double sensorHumid) {
		// Snapshot of the state before this step, so each carried slot is updated from the
		// previous step's values and not from values already changed earlier in this call.
		double[] tempVariables = new double[25];
		// The raw inputs are stored before the snapshot is taken, so both the snapshot and the
		// current state hold this reading.
		variables[1] = sensorTemp;
		variables[2] = sensorHumid;
		for (int i = 0; i < 25; i ++)
			tempVariables[i] = variables[i];
		// First call only: it seeds the state from the current reading, because there is no
		// earlier step to filter against. Slot 0 becomes constants[0] (1.0), so later calls take
		// the else branch. Slots 13 and 14 are what the else branch gives with slots 3 to 6 still
		// at 0, and slots 15 to 19 start at the values they hold steady for those.
		if (variables[0] == 0.0) {
			variables[0] = constants[0];
			variables[13] = constants[0] * variables[1] + constants[24];
			variables[14] = constants[25];
			variables[15] = constants[26] * variables[13];
			variables[16] = constants[27] * variables[13];
			variables[17] = constants[28] * variables[13];
			variables[18] = constants[29] * variables[14];
			variables[19] = constants[30] * variables[14];
			variables[IDX_COMPENSATED_TEMP] = constants[49] * variables[15] + constants[50] * variables[16] +
					constants[51] * variables[17] + constants[52] * variables[13];
			variables[21] = constants[53] * variables[15] + constants[54] * variables[16] + constants[55] *
					variables[17] + constants[56] * variables[1] + constants[57] * variables[13];
			variables[22] = constants[58] * variables[15] + constants[59] * variables[16] + constants[60] *
					variables[17] + constants[61] * variables[1] + constants[62] * variables[13] + constants[63];
			variables[23] = constants[64] * variables[18] + constants[65] * variables[19] + constants[66] *
					variables[14];
			variables[IDX_COMPENSATED_HUMID] = constants[0] + variables[21] / variables[22] / constants[67];
			for (int i = 0; i < 8; i++)
				variables[IDX_COMPENSATED_HUMID] = variables[IDX_COMPENSATED_HUMID] * variables[IDX_COMPENSATED_HUMID];
			variables[IDX_COMPENSATED_HUMID] = variables[IDX_COMPENSATED_HUMID] * variables[2] + variables[23];
			if (variables[IDX_COMPENSATED_HUMID] > constants[68])
				variables[IDX_COMPENSATED_HUMID] = constants[68];
		} else {
			// The first carried group has four slots, 3 to 6. Each new value is a weighted sum of
			// all four previous values plus a constant offset. For example, slot 4 reads the old
			// slot 3 from tempVariables even though slot 3 was just rewritten.
			variables[3] = constants[1] * tempVariables[3] + constants[2] * tempVariables[4] + constants[3] *
					tempVariables[5] + constants[4] * tempVariables[6] + constants[5];
			variables[4] = constants[6] * tempVariables[3] + constants[7] * tempVariables[4] + constants[8] *
					tempVariables[5] + constants[9] * tempVariables[6] + constants[10];
			variables[5] = constants[11] * tempVariables[3] + constants[12] * tempVariables[4] + constants[13] *
					tempVariables[5] + constants[14] * tempVariables[6] + constants[15];
			variables[6] = constants[16] * tempVariables[3] + constants[17] * tempVariables[4] + constants[14] *
					tempVariables[5] + constants[18] * tempVariables[6] + constants[19];
			// Slot 13 adds the current raw temperature to a weighted sum of the new slots 3 to 6.
			// Slot 14 uses the same weighted sum with a different offset and no raw input, and it
			// is floored at 0 just below.
			variables[13] = constants[20] * variables[3] + constants[21] * variables[4] + constants[22] * variables[5] +
					constants[23] * variables[6] + constants[0] * variables[1] + constants[24];
			variables[14] = constants[20] * variables[3] + constants[21] * variables[4] + constants[22] * variables[5] +
					constants[23] * variables[6] + constants[25];
			if (variables[14] < 0.0)
				variables[14] = 0.0;
			// The second carried group has two parts. Slots 15 to 17 feed back their own previous
			// values plus the new slot 13, and slots 18 and 19 do the same with slot 14.
			variables[15] = constants[31] * tempVariables[15] + constants[32] * tempVariables[16] + constants[33] *
					tempVariables[17] + constants[34] * variables[13];
			variables[16] = constants[35] * tempVariables[15] + constants[36] * tempVariables[16] + constants[37] *
					tempVariables[17] + constants[38] * variables[13];
			variables[17] = constants[39] * tempVariables[15] + constants[40] * tempVariables[16] + constants[41] *
					tempVariables[17] + constants[42] * variables[13];
			variables[18] = constants[43] * tempVariables[18] + constants[44] * tempVariables[19] + constants[45] *
					variables[14];
			variables[19] = constants[46] * tempVariables[18] + constants[47] * tempVariables[19] + constants[48] *
					variables[14];
			// The corrected temperature is a weighted mix of slots 15 to 17 and slot 13.
			variables[IDX_COMPENSATED_TEMP] = constants[49] * variables[15] + constants[50] * variables[16] +
					constants[51] * variables[17] + constants[52] * variables[13];
			variables[21] = constants[53] * variables[15] + constants[54] * variables[16] + constants[55] *
					variables[17] + constants[56] * variables[1] + constants[57] * variables[13];
			variables[22] = constants[58] * variables[15] + constants[59] * variables[16] + constants[60] *
					variables[17] + constants[61] * variables[1] + constants[62] * variables[13] + constants[63];
			variables[23] = constants[64] * variables[18] + constants[65] * variables[19] + constants[66] *
					variables[14];
			// Eight successive squarings raise the base to the power 2^8 = 256. For example, a
			// base of 1.01 becomes about 12.8. That factor then scales the raw humidity, slot 23
			// is added, and the result is capped at constants[68] from above only.
			variables[IDX_COMPENSATED_HUMID] = constants[0] + variables[21] / variables[22] / constants[67];
			for (int i = 0; i < 8; i++)
				variables[IDX_COMPENSATED_HUMID] = variables[IDX_COMPENSATED_HUMID] * variables[IDX_COMPENSATED_HUMID];
			variables[IDX_COMPENSATED_HUMID] = variables[IDX_COMPENSATED_HUMID] * variables[2] + variables[23];
			if (variables[IDX_COMPENSATED_HUMID] > constants[68])
				variables[IDX_COMPENSATED_HUMID] = constants[68];
		}

		// The outputs are copied into fields, so the getters keep returning this step's values
		// until the next compensate call.
		setCompensatedTemp(variables[IDX_COMPENSATED_TEMP]);
		setCompensatedHumid(variables[IDX_COMPENSATED_HUMID]);
	}

	private static void setCompensatedTemp(double value) {
		mCompensatedTemp = value;
	}

	private static void setCompensatedHumid(double value) {
		mCompensatedHumid = value;
	}

	/**
	 * Each call logs the value both as a double and as a float, then returns the value from the
	 * last compensate call.
	 */
	public static double getCompensatedTemp() {
		MyLog.log("COMP", "TEMP[" + mCompensatedTemp + "]/FLOAT[" + (float) mCompensatedTemp + "]");
		return mCompensatedTemp;
	}

	public static double getCompensatedHumid() {
		MyLog.log("COMP", "HUMID[" + mCompensatedHumid + "]/FLOAT[" + (float) mCompensatedHumid + "]");
		return mCompensatedHumid;
	}

}
