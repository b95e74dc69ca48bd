-- The tables that only native SQL reads (Hibernate creates the entity tables), run at start.

-- Part D: card requests and issuance

-- Part E: plastics and their reports

-- Part F: the processor's movement lines and routed messages

-- Part G: the end-of-day batch
-- Each account's last result of a batch transaction: cresultado '0' when it succeeded, which a
-- second run of the same accounting date skips.
CREATE TABLE IF NOT EXISTS TCUENTAFECHACONTABLE (
  CCUENTA VARCHAR(19) NOT NULL,
  CPERSONA_COMPANIA INTEGER NOT NULL,
  CSUBSISTEMA VARCHAR(2) NOT NULL,
  CSUBSISTEMA_TRANSACCION VARCHAR(2) NOT NULL,
  CTRANSACCION VARCHAR(4) NOT NULL,
  VERSIONTRANSACCION VARCHAR(2) NOT NULL,
  FULTIMOCIERRE DATE,
  CRESULTADO VARCHAR(1),
  PRIMARY KEY (CCUENTA, CPERSONA_COMPANIA, CSUBSISTEMA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION)
);

-- Part H: interface files and their delivery

-- Part I: credit cards
