-- The tables that only native SQL reads (Hibernate creates the entity tables), run at start.

-- Part D: card requests and issuance

-- Part E: plastics and their reports

-- Part F: the processor's movement lines and routed messages

-- Part G: the end-of-day batch

-- Part H: interface files and their delivery

-- Part I: credit cards
