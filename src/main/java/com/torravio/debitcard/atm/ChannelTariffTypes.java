package com.torravio.debitcard.atm;

/**
 * The code and the channel description are separate values. Lookup by code is done through
 * getChannelTariff.
 */
public enum ChannelTariffTypes {
	BG("001", "BG"), BRD("002", "BRD"), CIL("003", "CIL"), CII("004", "CII"), DTF("005", "DTF"), RTC("006", "RTC"), MAZ(
			"007", "MAZ"), CMA("008", "CMA");

	private String code;
	private String channel;

	/**
	 * Constructor para las constantes del Enumerado
	 * 
	 * @param code
	 *            Codigo del tipo de tarifa
	 * @param channel
	 *            Canal al que aplica la tarifa
	 */
	private ChannelTariffTypes(String code, String channel) {
		this.code = code;
		this.channel = channel;

	}

	/**
	 * Metodo encargado de recibir el codigo del tipo de tarifa en un string y devolver su valor como Enumerado
	 * 
	 * @param pCode
	 *            Codigo del tipo de tarifa
	 * @return Devuelve el enumerado para el tipo de tarifa especificado
	 * @throws Exception
	 */

	public static ChannelTariffTypes getChannelTariff(String pCode) throws Exception {
		// This is a linear scan over all constants. If no code matches, the result is null. pCode
		// must not be null, because compareTo would throw.
		ChannelTariffTypes channelTariff = null;
		ChannelTariffTypes channelTariffs[] = ChannelTariffTypes.values();
		for (ChannelTariffTypes type : channelTariffs) {
			if (type.code.compareTo(pCode) == 0) {
				channelTariff = type;
			}
		}

		return channelTariff;
	}

	/**
	 * Retorna el codigo del tipo de tarifa
	 * 
	 * @return Devuelve el codigo
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Retorna La descripcion del canal de la tarifa
	 * 
	 * @return
	 */
	public String getChannel() {
		return channel;
	}

}
