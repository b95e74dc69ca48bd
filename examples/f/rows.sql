-- Part F, loaded after examples/rows.sql: the processor's movement lines of card 4000001 (account
-- 1001) and a routed message.
-- The bank's account of the card processor's ATM settlements (parameter NOSTROTD), account 9001.
INSERT INTO TCUENTA (CCUENTA, CPERSONA_COMPANIA, FHASTA, CMONEDA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CSUBSISTEMA, CSUCURSAL, COFICINA)
  VALUES ('9001', 1, TIMESTAMP '2999-12-31 00:00:00', 'USD', '002', 'NOR', '04', 1, 1);
INSERT INTO TSALDOSCUENTA (CCUENTA, CPERSONA_COMPANIA, SALDOCONTABLE, SALDOCANJE, SALDOBLOQUEADO) VALUES ('9001', 1, 0, 0, 0);
INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO)
  VALUES (1, 'NOSTROTD', TIMESTAMP '2999-12-31 00:00:00', '9001');
-- The events of the lines (subsystem 16): a withdrawal at the bank's own ATMs posts transaction
-- 16.5410 (the card's account pays, NOSTROTD receives), a declined line's commission 16.5411.
INSERT INTO TEVENTOSSUBSISTEMATRANSACCION (CPERSONA_COMPANIA, CSUBSISTEMA, CEVENTO, FHASTA, CSUBSISTEMA_TRANSACCION,
    CTRANSACCION, VERSIONTRANSACCION, RUBRO)
  VALUES (1, '16', 'TDLOCALRETIREMENT', TIMESTAMP '2999-12-31 00:00:00', '16', '5410', '01', 1),
         (1, '16', 'TDLOCALDECLINED', TIMESTAMP '2999-12-31 00:00:00', '16', '5411', '01', 1);
INSERT INTO TITEMSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DEBITOCREDITO, CGRUPOBALANCE, RUBRO_PAR)
  VALUES ('16', '5410', '01', 1, TIMESTAMP '2999-12-31 00:00:00', 'D', '1', 2),
         ('16', '5410', '01', 2, TIMESTAMP '2999-12-31 00:00:00', 'C', '1', NULL),
         ('16', '5411', '01', 1, TIMESTAMP '2999-12-31 00:00:00', 'D', '4', NULL);
-- A message routed to channel UBK, its destination frame a request in the program's XML form.
INSERT INTO TTRANSACCIONESRUTEADAS (CCANAL, IDTRANSACCION, TRAMA_DESTINO) VALUES ('UBK', 'UBK000123',
  '<detail type="MAN" subsystem="16" transaction="5400" version="01" company="1" messageid="UBK000123">
  <field name="STIPOMSG">0210</field><field name="SRESPUESTA">00</field><field name="STRANSAC">011000</field>
  <field name="SIMPORTE">000000002000</field><field name="SMONEDA">840</field><field name="SFECHATRA">1212</field>
  <field name="SFECHACAP">1212</field><field name="SPOSCOND">00</field><field name="SPOSMODO">051</field>
  <field name="SFECHALOCAL">1212103015</field><field name="SGIROESTAB">6011</field><field name="SIDTERMINAL">ATM0001</field>
  <field name="SCODACEPTAN">000000000000001</field><field name="SUBICACION">CAJERO AGENCIA CENTRO</field>
  <field name="SNROTARJETA">4000001</field><field name="SCLIENTE">50</field><field name="SCTAORIGEN">1001</field>
  <field name="SCTAESTADO">002</field><field name="SCTADESTINO">9001</field><field name="SFECHAEXP">2812</field>
  <field name="SINSTADQUIR">000001</field><field name="SINSTPROCES">000001</field><field name="SINSTEMISORA">000001</field>
  <field name="SCOTIZACIONCOMPRA">1.0000</field><field name="SCOTIZACIONVENTA">1.0000</field><field name="SNROTRACE">000123</field>
</detail>');
