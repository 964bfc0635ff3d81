<?xml version="1.0" encoding="ISO-8859-1"?>
<helpset version="2.0">
  <title>PDASync Help</title>
  <maps>
    <homeID>pda_installerConfig</homeID>
    <mapref location="Map.jhm"/>
  </maps>
</helpset>
